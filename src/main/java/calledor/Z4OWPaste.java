/*
 * Shows a 320 by 256 pixel picture made of 8 rows of 10 blocks for one screen number from 0 to
 * 0xFF, chosen from a file the user picks and stepped with arrow buttons. The constructor loads
 * the file through openFile into the shared rom array and tile reader, builds the window, then
 * draws the first screen. drawScreen reads 80 block numbers and passes each to drawTile, which
 * leaves some blocks black, draws a few from fixed tile addresses and sends the rest to
 * drawTileNormal. The number field shows the screen in decimal.
 */
package calledor;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class Z4OWPaste extends JFrame
{
    /**
     * Static, so all instances share the reader and bytes, and openFile replaces them class-wide.
     */
    private static Z4TileReaderOld tiles;
    private static byte[] rom = new byte[1048576];
    private JButton left, right, bExit;
    private JLabel lImage;
    private JPanel main;
    private JPanel buttonPanel;
    private JTextField tName;
    /**
     * getAnim fills indexes 0 to 0x7F with one byte per record.
     */
    private int[] anim = new int[256];
    private int at;

    public Z4OWPaste(int s)
    {
        openFile();
        if(tiles == null)
        {
            // Nothing was opened, so there is nothing to show.
            return;
        }
        // at is set before initComponents because that method reads it to decide which arrow
        // starts disabled.
        at = s;
        initComponents();
        // Decimal here, so 26 shows as 26.
        tName.setText(s+"");
        drawScreen(s);
    }

    public static void main(String[] args)
    {
        new Z4OWPaste(0);
    }

    private void initComponents()
    {
        // data
        tName = new JTextField("0");
        tName.setPreferredSize(new Dimension(40, 20));
        tName.setEnabled(false);
        // buttons
        left = new JButton("<");
        if(at == 0x00)
        {
            left.setEnabled(false);
        }
        left.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                lastImage();
            }
        });
        right = new JButton(">");
        if(at == 0xFF)
        {
            right.setEnabled(false);
        }
        right.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                nextImage();
            }
        });
        buttonPanel = new JPanel(); // use FlowLayout
        buttonPanel.add(left);
        buttonPanel.add(right);
        bExit = new JButton("Exit");
        bExit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                System.exit(0);
            }
        });
        lImage = new JLabel();
        main = new JPanel(new GridBagLayout());
        main.setPreferredSize(new Dimension(500, 500));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10, 10, 10, 10);
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 0;
        main.add(lImage, c);
        c.insets = new Insets(0, 10, 10, 10);
        c.gridy = 1;
        main.add(tName, c);
        c.gridy = 2;
        main.add(buttonPanel, c);
        c.gridy = 3;
        main.add(bExit, c);
        add(main, BorderLayout.NORTH);
        pack();
        setVisible(true);
    }

    /**
     * Disables > when stepping onto 0xFF and re-enables < when leaving 0, then redraws.
     */
    private void nextImage()
    {
        if(at == 0xFE)
        {
            right.setEnabled(false);
        }
        if(at == 0x00)
        {
            left.setEnabled(true);
        }
        at++;
        drawScreen(at);
        tName.setText(at+"");
    }

    /**
     * Re-enables > when leaving 0xFF and disables < when stepping from 1 onto 0.
     */
    private void lastImage()
    {
        if(at == 0xFF)
        {
            right.setEnabled(true);
        }
        if(at == 0x01)
        {
            left.setEnabled(false);
        }
        at--;
        drawScreen(at);
        tName.setText(at+"");
    }

    /**
     * Walks the same 128 records at 0x24200, keeping each record's first byte and then skipping
     * forward one byte at a time past the next 0xFE.
     */
    private void getAnim()
    {
        int start = 0x24200;
        for(int i = 0; i < 0x80; i++)
        {
            anim[i] = toUS(rom[start]);
            start++;
            // rom holds signed bytes, so 0xFE is stored as -2 and the comparison needs the byte
            // cast.
            while(rom[start] != (byte) 0xFE)
            {
                start++;
            }
            start++;
        }
    }

    private void drawScreen(int scr)
    {
        BufferedImage bi = new BufferedImage(320, 256, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        Canvas canvas = new Canvas();
        // The set index is (scr % 16 + 16 * (scr / 32)) / 2. For example, scr 37 gives (5 + 16) /
        // 2 = 10, which reads 0x82E7D.
        int set = toUS(rom[0x82E73 + ((scr % 16 + (16 * (scr / 32))) / 2)]);
        for(int y = 0; y < 8; y++)
        {
            for(int x = 0; x < 10; x++)
            {
                // Each screen uses 80 bytes from 0x98000, and screens 204 and up are shifted 64
                // bytes further. Screen 5, row 1, column 2 reads 0x98000 + 400 + 10 + 2 = 0x9819C.
                // Screen 204 starts at 0x98000 + 16320 + 64 = 0x9C000.
                g
                    .drawImage(drawTile(toUS(rom[0x98000 + (scr * 80) + (y * 10) + x + ((scr / 204) * 64)]), set),
                        x * 32, y * 32, canvas);
            }
        }
        // The icon is replaced on every call, so the label always shows the screen last drawn.
        lImage.setIcon(new ImageIcon(bi));
        g.dispose();
    }

    /**
     * A new TYPE_INT_RGB image starts all zero, which is black, so the blank cases leave a black
     * block.
     */
    private BufferedImage drawTile(int spr, int set)
    {
        BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        Canvas canvas = new Canvas();
        for(int i = 0; i < 4; i++)
        {
            switch(spr)
            {
                // tiles that are left blank
                case 14:
                case 70:
                case 161:
                case 162:
                case 209:
                case 210:
                case 211:
                case 218:
                case 226:
                case 234:
                case 237:
                case 238:
                case 239:
                case 240:
                case 246:
                case 247:
                case 248:
                case 250:
                case 252:
                case 253:
                case 254:
                    break;

                // one tile repeated four times
                case 27:
                case 208:
                case 236:
                    drawTileX4(0xB2A00, g, canvas);
                    break;

                // four consecutive tiles from a fixed address
                case 33:
                    // The fixed addresses sit 0x40 apart, which is room for four 16-byte tiles
                    // each: 0xB0F00, 0xB0F40 and 0xB0F80.
                    drawTileAt(0xB0F00, g, canvas);
                    break;
                case 93:
                case 212:
                    drawTileAt(0xB0F40, g, canvas);
                    break;
                case 213:
                    drawTileAt(0xB0F80, g, canvas);
                    break;

                default:
                    // Every block number not listed above goes through the index table.
                    drawTileNormal(spr, set, g, canvas);
                    break;
            }
        }
        g.dispose();
        return bi;
    }

    /**
     * Reads four index bytes per block at 0x6AB1D + spr * 4; for example, spr 2 reads 0x6AB25 to
     * 0x6AB28. Indices below 32 read 0x3C000 + set * 256 + tile * 16, so set 1 and index 3 give
     * 0x3C130. Larger indices read 0xB1000 + tile * 16.
     */
    private void drawTileNormal(int spr, int set, Graphics g,
            Canvas canvas)
    {
        for(int i = 0; i < 4; i++)
        {
            int tile = toUS(rom[0x6AB1D + (spr * 4) + i]);
            if(tile < 32)
            {
                // de tile is from a set
                g.drawImage(
                    enlarge(tiles.getTile(0x3C000 + (set * 256) + (tile * 16)), 2),
                    (i % 2) * 16, (i / 2) * 16, canvas);
            }
            else
            {
                // de tile is a normal tile
                g.drawImage(enlarge(tiles.getTile(0xB1000 + (tile * 16)), 2),
                    (i % 2) * 16, (i / 2) * 16, canvas);
            }
        }
    }

    /**
     * Draws four consecutive 16-byte tiles from start in the two by two grid: column i % 2, row i
     * / 2.
     */
    private void drawTileAt(int start, Graphics g, Canvas canvas)
    {
        for(int i = 0; i < 4; i++)
        {
            g.drawImage(enlarge(tiles.getTile(start + (i * 16)), 2), (i % 2) * 16, (i / 2) * 16,
                canvas);
        }
    }

    /**
     * Draws the same tile at start in all four positions.
     */
    private void drawTileX4(int start, Graphics g, Canvas canvas)
    {
        for(int i = 0; i < 4; i++)
        {
            g.drawImage(enlarge(tiles.getTile(start), 2), (i % 2) * 16, (i / 2) * 16, canvas);
        }
    }

    /**
     * Maps a signed byte to 0 to 255, so -2 becomes 254.
     */
    private int toUS(int i)
    {
        if(i < 0)
        {
            return i + 256;
        }
        return i;
    }

    /**
     * On approval, the tile reader is built from the path first, and then one read call fills rom,
     * possibly with fewer than 1048576 bytes.
     */
    private void openFile()
    {
        tiles = null;
        try
        {
            JFileChooser fc = new JFileChooser();
            ROMFilter rf = new ROMFilter(".GBC or .GB Files", "gb", "gbc");
            fc.setFileFilter(rf);
            int returnVal = fc.showOpenDialog(null);
            // On cancel, or when the file cannot be opened, tiles stays null.
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
                tiles = new Z4TileReaderOld(fc.getSelectedFile().getPath());
                FileInputStream fis =
                        new FileInputStream(fc.getSelectedFile());
                fis.read(rom, 0, 1048576);
                fis.close();
            }
        }
        catch(StringIndexOutOfBoundsException sioobe)
        {
            JOptionPane.showMessageDialog(null, "Error reading file!");
        }
        catch(NullPointerException npe)
        {
            JOptionPane.showMessageDialog(null, "No filename given!");
        }
        catch(FileNotFoundException fnfe)
        {
            JOptionPane.showMessageDialog(null, "File not found!");
        }
        catch(IOException ioe)
        {
            // This catch must follow the FileNotFoundException one, because that exception is a
            // subclass of IOException.
            JOptionPane.showMessageDialog(null, "Horrible Error?!");
        }
    }

    /**
     * Nearest-neighbour scaling: output (x, y) copies source (x / n, y / n), and n must be
     * positive.
     */
    public BufferedImage enlarge(BufferedImage image, int n)
    {
        int w, h;
        w = n * image.getWidth();
        h = n * image.getHeight();
        BufferedImage enlargedImage =
                new BufferedImage(w, h, image.getType());
        for(int y = 0; y < h; y++)
        {
            for(int x = 0; x < w; x++)
            {
                enlargedImage.setRGB(x, y, image.getRGB(x / n, y / n));
            }
        }
        return enlargedImage;
    }

    /**
     * Matches the lowercased text after the last dot against types and accepts names with no dot
     * at all.
     */
    public class ROMFilter extends FileFilter
    {
        private String description;
        private String[] types;

        public ROMFilter(String descr, String... t)
        {
            description = descr;
            types = t;
        }

        @Override
        public boolean accept(File f)
        {
            String fileName = f.getName();
            if(fileName.contains("."))
            {
                String type =
                        fileName.substring(fileName.lastIndexOf(".") + 1, fileName
                                .length());
                for(int i = 0; i < types.length; i++)
                {
                    if(types[i].equals(type.toLowerCase()))
                    {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public String getDescription()
        {
            return description;
        }
    }
}
