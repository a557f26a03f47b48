/*
 * Shows one 32 by 32 pixel block at a time from a file the user picks, and steps through block
 * numbers 0 to 0xFF with two arrow buttons. The constructor loads the file through openFile into
 * the shared rom array and tile reader, then builds the window and draws the starting block.
 * drawScreen calls drawTile, which reads four tile indices from rom, fetches each tile from the
 * reader, doubles it with enlarge and places it in a two by two grid. The field at holds the
 * current block number, and the arrow handlers keep each button enabled only while a step stays
 * inside that range.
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

public class UWSpriteViewer extends JFrame
{
    /**
     * Static, so every instance shares the reader and the byte array, and each call to openFile
     * replaces them for the whole class.
     */
    private static Z4TileReaderOld tiles;
    /**
     * A single read fills at most the first 1048576 bytes; past the end of a shorter file the
     * bytes keep their earlier values, which are zero at first.
     */
    private static byte[] rom = new byte[1048576];
    private JButton left, right, bExit;
    private JLabel lImage;
    private JPanel main;
    private JPanel buttonPanel;
    private JTextField tName;
    /**
     * createScreensArray fills only indexes 0 to 127; later slots stay null.
     */
    private Z4Screen[] screens = new Z4Screen[256];
    /**
     * Current block number, kept between 0 and 0xFF by how nextImage and lastImage enable the
     * buttons.
     */
    private int at;

    public UWSpriteViewer(int s)
    {
        // openFile must run first, because initComponents and drawScreen read tiles and rom; when
        // the reader is null the window is never built.
        openFile();
        if(tiles == null)
        {
            // Nothing was opened, so there is nothing to show.
            return;
        }
        at = s;
        initComponents();
        // The number appears in hexadecimal, so 26 shows as 1a.
        tName.setText(Integer.toHexString(s));
        drawScreen(s);
    }

    public static void main(String[] args)
    {
        new UWSpriteViewer(0);
    }

    /**
     * Reads 128 variable-length records starting at 0x24200. Each record begins with two bytes
     * passed to the Z4Screen constructor, followed by entries that end at a 0xFE byte, and the
     * first byte of each entry sets its length. place carries over from one record to the next, so
     * one wrong length shifts every record after it.
     */
    private void createScreensArray()
    {
        int place = 0x24200;
        for(int i = 0; i < 128; i++)
        {
            screens[i] = new Z4Screen(rom[place], rom[place+1], Z4Screen.UW);
            place += 2;
            int look = toUS(rom[place]);
            while(look != 0xFE)
            {
                // Three-byte entries start with 0x80 to 0x8F, 0xC0 to 0xCF, 0xF0 or above, or any
                // value whose low nibble is F, such as 0x3F. This test runs first, so 0xEF takes
                // three bytes. 0xFE never gets here because the loop stops on it.
                if((look > 0x7F && look < 0x90) || (look > 0xBF && look < 0xD0) || look > 0xEF || look % 16 == 0x0F)
                {
                    screens[i].build(rom[place], rom[place+1], rom[place+2]);
                    place += 3;
                }
                else if(look > 0xDF && look < 0xEF)
                {
                    // Five-byte entries start with 0xE0 to 0xEE; for example, E3 is followed by
                    // four more bytes.
                    screens[i]
                        .setWarp(rom[place], rom[place+1], rom[place+2], rom[place+3], rom[place+4]);
                    place += 5;
                }
                else
                {
                    // Any other first byte, for example 0x12, starts a two-byte entry.
                    screens[i].build(rom[place], rom[place+1]);
                    place += 2;
                }
                look = toUS(rom[place]);
            }
            // Steps over the 0xFE terminator so that the next record's two header bytes are read
            // from the right place.
            place++;
        }
    }

    /**
     * Looks up the set byte the same way drawScreen does. Then, for each cell of an 8 by 10 grid,
     * it calls drawTileRef with the table at 0x20760 and the screen's getBack value, drawing into
     * a local image.
     */
    public void showScreen(int scr)
    {
        BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        Canvas canvas = new Canvas();
        int set = toUS(rom[0x82E73 + ((scr % 16 + (16 * (scr / 32))) / 2)]);
        Z4Screen s = screens[scr];
        int[][] data = s.getScreenData();
        for(int i = 0; i < 8; i++)
        {
            for(int j = 0; j < 10; j++)
            {
                drawTileRef(0x20760, s.getBack(), g, canvas);
            }
        }
    }

    private void setTemplate(int templ)
    {

    }

    /**
     * Builds the window once, stacking the picture label, the read-only number field, the arrow
     * buttons and Exit in a single column. An arrow starts disabled when at is already at that end
     * of the range.
     */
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
                // Ends the whole JVM, not just this window.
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
        // Rows below the picture get no top inset, so only the picture has 10 pixels above it.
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
     * Disables > when stepping from 0xFE onto 0xFF and re-enables < when leaving 0, before at is
     * incremented and the block is redrawn.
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
        tName.setText(Integer.toHexString(at));
    }

    /**
     * Works like nextImage in reverse: it re-enables > when leaving 0xFF and disables < when
     * stepping from 1 onto 0.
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
        tName.setText(Integer.toHexString(at));
    }

    /**
     * Renders block scr into a fresh 32 by 32 image and sets it as the label's icon, replacing the
     * previous picture.
     */
    private void drawScreen(int scr)
    {
        BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        Canvas canvas = new Canvas();
        // The set index is (scr % 16 + 16 * (scr / 32)) / 2. For example, scr 37 gives (5 + 16) /
        // 2 = 10, which reads the byte at 0x82E7D.
        int set = toUS(rom[0x82E73 + ((scr % 16 + (16 * (scr / 32))) / 2)]);
        g.drawImage(drawTile(scr, 0), 0, 0, canvas);
        lImage.setIcon(new ImageIcon(bi));
        g.dispose();
    }

    /**
     * Reads four index bytes per block from 0x20000 + spr * 4; for example, spr 3 reads 0x2000C to
     * 0x2000F. Indices below 32 select from a group at 0x34B00 that set moves in 256-byte steps,
     * and other indices read from 0x33E00, with tiles 16 bytes apart.
     */
    private BufferedImage drawTile(int spr, int set)
    {
        BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        Canvas canvas = new Canvas();
        for(int i = 0; i < 4; i++)
        {
            int tile = toUS(rom[0x20000 + (spr * 4) + i]);
            if(tile < 32)
            {
                // Position i goes to column i % 2 and row i / 2 in 16-pixel steps: 0 is top-left,
                // 1 top-right, 2 bottom-left and 3 bottom-right.
                g
                    .drawImage(enlarge(tiles.getTile(0x34B00 + (set * 256) + (tile * 16)), 2), (i % 2) * 16, (i / 2) * 16, canvas);
            }
            else
            {
                // For example, index 40 reads the tile at 0x33E00 + 640 = 0x34080.
                g.drawImage(enlarge(tiles.getTile(0x33E00 + (tile * 16)), 2), (i % 2) * 16,
                    (i / 2) * 16, canvas);
            }
        }
        g.dispose();
        return bi;
    }

    /**
     * Draws four consecutive tiles, 16 bytes apart from start, in the same two by two layout.
     */
    private void drawTileAt(int start, Graphics g, Canvas canvas)
    {
        for(int i = 0; i < 4; i++)
        {
            g.drawImage(enlarge(tiles.getTile(start + i * 16), 2), (i % 2) * 16, (i / 2) * 16,
                canvas);
        }
    }

    /**
     * Works like drawTile, but reads the indices at start + spr * 4 and takes every tile from
     * 0xB1000 + tile * 16, with no set lookup.
     */
    private void drawTileRef(int start, int spr, Graphics g, Canvas canvas)
    {
        for(int i = 0; i < 4; i++)
        {
            int tile = toUS(rom[start + spr * 4 + i]);
            g.drawImage(enlarge(tiles.getTile(0xB1000 + (tile * 16)), 2), (i % 2) * 16,
                (i / 2) * 16, canvas);
        }
    }

    /**
     * Draws the single tile at start in all four positions.
     */
    private void drawTileX4(int start, Graphics g, Canvas canvas)
    {
        for(int i = 0; i < 4; i++)
        {
            g.drawImage(enlarge(tiles.getTile(start), 2), (i % 2) * 16, (i / 2) * 16, canvas);
        }
    }

    /**
     * Maps a signed byte to 0 to 255, so -1 becomes 255 and -128 becomes 128.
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
     * On approval, the tile reader is built from the path first, and then the same file is read
     * into rom with one read call, which may fill fewer than 1048576 bytes.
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
            // FileNotFoundException is a subclass of IOException, so it has to be caught first for
            // the code to compile.
            JOptionPane.showMessageDialog(null, "Horrible Error?!");
        }
    }

    /**
     * Nearest-neighbour scaling by n: output pixel (x, y) copies source pixel (x / n, y / n), so
     * with n = 2 pixel (5, 3) reads (2, 1). n must be positive, because BufferedImage rejects a
     * zero size.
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
     * Accepts a name when the text after its last dot, lowercased, matches one of types, so
     * GAME.GBC passes and notes.txt does not. A name with no dot is always accepted, which keeps
     * dotless folders visible.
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
