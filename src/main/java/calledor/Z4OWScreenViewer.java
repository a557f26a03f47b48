/*
 * Opens a ROM file chosen by the user, parses each screen record into a Z4Screen array, and shows
 * one screen at a time as a 320×256 image of 10×8 blocks, with arrow buttons that step through
 * screen numbers 0 to 255. The constructor runs openFile, setVariables, initComponents and
 * createScreensArray in that order, because the offsets depend on the isDX flag that openFile sets
 * from the file name, and drawing needs both the label and the parsed screens. drawTile builds
 * each 32×32 block from four 8×8 tiles taken from the shared tile reader; enlarge doubles them and
 * reverseX or reverseY may mirror them. For a .GBC file, drawScreen reads block numbers from a
 * flat table in the ROM; for other files it uses the parsed screen data.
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
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class Z4OWScreenViewer extends JFrame {

    private static Z4TileReaderOld tiles;
    /**
     * Holds the first 0x100000 bytes of the opened file, and every region offset below indexes
     * into it; being static, it is shared by all viewers.
     */
    private static byte[] rom = new byte[0x100000];
    private JButton left, right, bExit, bView, bCode;
    private JLabel lImage;
    private JPanel main, buttonPanel;
    private JTextField tName;
    /**
     * Has 261 entries: the 132 records read from the first table, then the 129 read from the
     * second (see createScreensArray). correctScreen maps screen numbers 0 to 255 onto these
     * indices.
     */
    private Z4Screen[] screens = new Z4Screen[0x105];
    /**
     * Current screen number; the arrow buttons keep it between 0 and 255.
     */
    private int at;
    private boolean isDX;
    private int backTile;
    /**
     * Indexed by a screen's getAnim() value, it picks which 256-byte group in the ANIM region
     * supplies tiles 0x6C to 0x6F.
     */
    private int animAr[] = {0, 0, 1, 2, 3, 4, 5, 3, 6, 7, 8, 0, 9, 11, 12, 10, 13};
    private final int BACK = 0x20760;
    /**
     * Start of the table of block numbers drawn for .GBC files, with 0x50 bytes (10 by 8) per
     * screen.
     */
    private final int DXPASTE = 0x98000;
    /**
     * Region offsets chosen by setVariables: DEF holds four tile numbers per block, SETDEF holds
     * one set byte per group of screens, and SET, SPR and ANIM hold tile data.
     */
    private int DEF, SETDEF, SET, SPR, ANIM;

    public Z4OWScreenViewer(int s) {
        openFile();
        if (tiles == null) {
            // Nothing was opened, so there is nothing to show.
            return;
        }
        setVariables();
        at = s;
        initComponents();
        tName.setText(Integer.toHexString(at));
        createScreensArray();
        drawScreen(s);
    }

    public static void main(String[] args) {
        new Z4OWScreenViewer(0);
    }

    /**
     * Picks the offsets for one of the two layouts from isDX, so it has to run after openFile.
     */
    private void setVariables() {
        backTile = 0;
        if (isDX) {
            DEF = 0x6AB1D;
            SETDEF = 0x82E73;
            SET = 0xBC000;
            SPR = 0xB1000;
            ANIM = 0xB2A00;
        } else {
            DEF = 0x2098C;
            SETDEF = 0x20000;
            SET = 0x3C000;
            SPR = 0x31000;
            ANIM = 0x32A00;
        }
    }

    /**
     * Walks two record tables: 0x24200 fills indices 0 to 131 and 0x68000 fills indices 132 to
     * 260. Each record starts with two header bytes, which go to the Z4Screen constructor. Entries
     * follow, each sized by its first byte, and a 0xFE byte ends the record; the final place++
     * steps over that byte.
     */
    private void createScreensArray() {
        int place = 0;
        for (int j = 0; j < 2; j++) {
            if (j == 0) {
                place = 0x24200;
            } else {
                place = 0x68000;
            }
            for (int i = 0; i < 132 - j * 3; i++) {
                System.out.println("Reading screen " + (i + j * 132) + "   " + place);
                screens[i + 132 * j] = new Z4Screen(rom[place], rom[place + 1], Z4Screen.OW);
                screens[i + 132 * j].setStart(place);
                place += 2;
                int look = toUS(rom[place]);
                while (look != 0xFE) {
                    // A first byte of 0x80–0x8F or 0xC0–0xCF takes three bytes; 0xF0 and above, or
                    // any byte whose low nibble is F, takes two; 0xE0–0xEE is a five-byte warp;
                    // every other byte takes two. The order of tests matters, since 0xEF matches
                    // the low-nibble test before the warp range. Example: 0xC5 consumes three
                    // bytes and 0xE3 consumes five.
                    if (look > 0x7F && look < 0x90 || look > 0xBF && look < 0xD0) {
                        screens[i + 132 * j].build(rom[place], rom[place + 1], rom[place + 2]);
                        place += 3;
                    } else if (look > 0xEF || look % 16 == 0xF) {
                        screens[i + 132 * j].build(rom[place], rom[place + 1]);
                        place += 2;
                    } else if (look > 0xDF && look < 0xEF) {
                        screens[i + 132 * j].setWarp(rom[place], rom[place + 1], rom[place + 2], rom[place + 3], rom[place + 4]);
                        place += 5;
                    } else {
                        screens[i + 132 * j].build(rom[place], rom[place + 1]);
                        place += 2;
                    }
                    look = toUS(rom[place]);
                }
                place++;
            }
        }
    }

    /**
     * Maps a screen number to its index in screens by adding the number of gaps before it: +0
     * below 7, +1 for 7–13, +2 for 14–26, +3 for 27–42, +4 for 43–98, +3 for 100–120, +4 for
     * 121–139 and +5 from 140. Screen 99 goes to 85. Example: 20 gives 22, and 255 gives 260, the
     * last entry.
     */
    private int correctScreen(int scr) {
        if (scr < 43) {
            if (scr < 14) {
                if (scr < 7) {
                    return scr;
                } else {
                    return scr + 1;
                }
            } else {
                if (scr < 27) {
                    return scr + 2;
                } else {
                    return scr + 3;
                }
            }
        } else {
            if (scr <= 99) {
                if (scr == 99) {
                    //screen 99 reuses entry 0x55
                    return 85;
                }
                return scr + 4;
            } else {
                if (scr < 121) {
                    return scr + 3;
                }
                if (scr < 140) {
                    return scr + 4;
                }
                return scr + 5;
            }
        }
    }

    /**
     * Prints the eight rows of the parsed block grid for screen j to standard output.
     */
    private void printScreenAr(int j) {
        for (int i = 0; i < 8; i++) {
            System.out.println(Arrays.toString(screens[correctScreen(j)].getScreenData()[i]));
        }
    }

    private void initComponents() {
        tName = new JTextField("0");
        tName.setPreferredSize(new Dimension(40, 20));
        tName.setEnabled(false);
        left = new JButton("<");
        // The left button starts disabled at screen 0 and the right one at 0xFF, so stepping never
        // leaves 0 to 255.
        if (at == 0) {
            left.setEnabled(false);
        }
        left.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                lastImage();
            }
        });
        right = new JButton(">");
        if (at == 0xFF) {
            right.setEnabled(false);
        }
        right.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                nextImage();
            }
        });
        bView = new JButton("View Array");
        if (at == 0) {
            left.setEnabled(false);
        }
        bView.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                System.out.println(screens[correctScreen(at)].getStart());
                printScreenAr(at);
            }
        });
        bCode = new JButton("Code Build");
        if (at == 0) {
            left.setEnabled(false);
        }
        bCode.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                drawScreenFromAr(at);
            }
        });
        buttonPanel = new JPanel();
        buttonPanel.add(left);
        buttonPanel.add(bView);
        buttonPanel.add(bCode);
        buttonPanel.add(right);
        bExit = new JButton("Exit");
        bExit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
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
     * When moving from 254 to 255 it disables the right button, and when leaving 0 it re-enables
     * the left one, before advancing and redrawing.
     */
    private void nextImage() {
        if (at == 254) {
            right.setEnabled(false);
        }
        if (at == 0) {
            left.setEnabled(true);
        }
        at++;
        drawScreen(at);
        tName.setText(Integer.toHexString(at));
    }

    /**
     * Mirror of nextImage: it re-enables the right button when leaving 255 and disables the left
     * one on reaching 0.
     */
    private void lastImage() {
        if (at == 255) {
            right.setEnabled(true);
        }
        if (at == 1) {
            left.setEnabled(false);
        }
        at--;
        drawScreen(at);
        tName.setText(Integer.toHexString(at));
    }

    private void drawScreen(int scr) {
        BufferedImage bi = new BufferedImage(320, 256, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        Canvas canvas = new Canvas();

        // One set byte covers a 2×2 group of screens laid out 16 to a row: dividing by 2 pairs the
        // columns, and scr/32 pairs the rows. Example: screen 0x12 gives (2 + 0)/2 = 1, the same
        // byte as screens 0x02, 0x03 and 0x13.
        int set = toUS(rom[SETDEF + (scr % 16 + (16 * (scr / 32))) / 2]);

        if (isDX) {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 10; x++) {
                    // Example: for screen 0x23, the block at x 4, y 1 is read at DXPASTE +
                    // 0x23·0x50 + 14. From screen 0xCC onward, another 64 bytes are added to the
                    // address.
                    g.drawImage(drawTile(scr, toUS(rom[DXPASTE + scr * 0x50 + y * 10 + x + (scr / 0xCC) * 64]), set), x * 32, y * 32, canvas);
                }
            }
            lImage.setIcon(new ImageIcon(bi));
        } else {
            // Other files take the parsed data; drawScreenFromAr builds and shows its own image.
            drawScreenFromAr(scr);
        }
        g.dispose();
    }

    /**
     * Returns a 32×32 block built from the four tile numbers at DEF + spr·4, placed top-left,
     * top-right, bottom-left, bottom-right. swi stays 0 unless isDX is set, so only DX drawing
     * takes the flipped variants for the listed block numbers.
     */
    private BufferedImage drawTile(int scr, int spr, int set) {
        BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        Canvas canvas = new Canvas();
        int swi = 0;

        if (isDX) {
            swi = spr;
        }
        switch (swi) {
            case 0x45:
            case 0x53:
            case 0xA0:
            case 0xA1:
            case 0xE1:
            case 0xF6:
            case 0xFC:
            case 0xFE:
                drawTileHorizFlip(scr, spr, set, g, canvas);
                break;
            case 0xF7:
            case 0xFA:
            case 0xFD:
                drawTileVertFlip(scr, spr, set, g, canvas);
                break;
            case 0xF8:
                drawTileHorizVertFlip(scr, spr, set, g, canvas);
                break;
            default:
                for (int i = 0; i < 4; i++) {
                    int tile = toUS(rom[DEF + spr * 4 + i]);
                    drawSmallTile(scr, tile, i, set, g, canvas);
                }
                break;
        }
        g.dispose();
        return bi;
    }

    /**
     * Chooses the tile source by number: below 0x20 from the current set (SET + set·256),
     * 0x6C–0x6F from an animated group in ANIM, 0xF0 and up from the 16 tiles just before SPR, and
     * anything else from SPR. The 8×8 tile is doubled to 16×16 and placed by quadrant i, at x =
     * i%2·16 and y = i/2·16.
     */
    private void drawSmallTile(int scr, int tile, int i, int set, Graphics g, Canvas canvas) {
        if (tile < 0x20) {
            g.drawImage(enlarge(tiles.getTile(SET + set * 256 + tile * 16), 2), i % 2 * 16, i / 2 * 16, canvas);
        } else if (tile > 0x6B && tile < 0x70) {
            // Example: tile 0x6D on a screen whose anim value is 2 gives animAr[2] = 1, so the
            // tile is read at ANIM + 256 + 16.
            g.drawImage(enlarge(tiles.getTile(ANIM + animAr[screens[correctScreen(scr)].getAnim()] * 256 + (tile - 0x6C) * 16), 2), i % 2 * 16, i / 2 * 16, canvas);
        } else if (tile > 0xEF) {
            g.drawImage(enlarge(tiles.getTile(SPR - 256 + (tile - 0xF0) * 16), 2), i % 2 * 16, i / 2 * 16, canvas);
        } else {
            g.drawImage(enlarge(tiles.getTile(SPR + tile * 16), 2), i % 2 * 16, i / 2 * 16, canvas);
        }
    }

    /**
     * The bottom quadrants (i 2 and 3) are drawn mirrored top to bottom, without drawSmallTile's
     * animated and 0xF0+ cases; the top quadrants are drawn normally.
     */
    private void drawTileVertFlip(int scr, int spr, int set, Graphics g, Canvas canvas) {
        for (int i = 0; i < 4; i++) {
            int tile = toUS(rom[DEF + spr * 4 + i]);
            if (i / 2 == 1) {
                if (tile < 0x20) {
                    g.drawImage(enlarge(reverseY(tiles.getTile(SET + set * 256 + tile * 16)), 2), i % 2 * 16, i / 2 * 16, canvas);
                } else {
                    g.drawImage(enlarge(reverseY(tiles.getTile(SPR + tile * 16)), 2), i % 2 * 16, i / 2 * 16, canvas);
                }
            } else {
                drawSmallTile(scr, tile, i, set, g, canvas);
            }
        }
    }

    /**
     * Works like drawTileVertFlip, but mirrors the right-hand quadrants (i 1 and 3) left to right
     * instead.
     */
    private void drawTileHorizFlip(int scr, int spr, int set, Graphics g, Canvas canvas) {
        for (int i = 0; i < 4; i++) {
            int tile = toUS(rom[DEF + spr * 4 + i]);
            if (i % 2 == 1) {
                if (tile < 0x20) {
                    g.drawImage(enlarge(reverseX(tiles.getTile(SET + set * 256 + tile * 16)), 2), i % 2 * 16, i / 2 * 16, canvas);
                } else {
                    g.drawImage(enlarge(reverseX(tiles.getTile(SPR + tile * 16)), 2), i % 2 * 16, i / 2 * 16, canvas);
                }
            } else {
                drawSmallTile(scr, tile, i, set, g, canvas);
            }
        }
    }

    /**
     * Top-left is drawn normally, top-right mirrored horizontally, bottom-left vertically and
     * bottom-right both ways; the three flipped quadrants always read from SPR.
     */
    private void drawTileHorizVertFlip(int scr, int spr, int set, Graphics g, Canvas canvas) {
        for (int i = 0; i < 4; i++) {
            int tile = toUS(rom[DEF + spr * 4 + i]);
            switch (i) {
                case 0:
                    drawSmallTile(scr, tile, i, set, g, canvas);
                    break;
                case 1:
                    g.drawImage(enlarge(reverseX(tiles.getTile(SPR + tile * 16)), 2), i % 2 * 16, i / 2 * 16, canvas);
                    break;
                case 2:
                    g.drawImage(enlarge(reverseY(tiles.getTile(SPR + tile * 16)), 2), i % 2 * 16, i / 2 * 16, canvas);
                    break;
                default:
                    g.drawImage(enlarge(reverseX(reverseY(tiles.getTile(SPR + tile * 16))), 2), i % 2 * 16, i / 2 * 16, canvas);
                    break;
            }
        }
    }

    //draws the screen from the parsed screen data instead of the DX layout
    private void drawScreenFromAr(int scr) {
        // isDX is cleared for the duration of the call so that drawTile takes its unflipped
        // default path. It is restored at the end so that later drawScreen calls still see the
        // file type.
        boolean bak = isDX;
        isDX = false;
        BufferedImage bi = new BufferedImage(320, 256, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        Canvas canvas = new Canvas();

        System.out.print("anim: " + screens[correctScreen(scr)].getAnim() + "  back: " + screens[correctScreen(scr)].getBack());
        System.out.println("   templ: " + screens[correctScreen(scr)].getTemplate() + "    " + correctScreen(scr));
        int set = toUS(rom[SETDEF + (scr % 16 + (16 * (scr / 32))) / 2]);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 10; x++) {
                // Each block number comes from the parsed grid of the record that correctScreen
                // picks for scr.
                g.drawImage(drawTile(scr, screens[correctScreen(scr)].getScreenData()[y][x], set), x * 32, y * 32, canvas);
            }
        }
        lImage.setIcon(new ImageIcon(bi));
        g.dispose();
        isDX = bak;
    }

    /**
     * Turns a sign-extended byte into 0–255; for example, -2 becomes 254 (0xFE).
     */
    private int toUS(int i) {
        if (i < 0) {
            return i + 256;
        } else {
            return i;
        }
    }

    /**
     * A path ending in .GBC, in any case, selects the DX offsets. On cancel or a failed open,
     * tiles is left null and isDX stays false.
     */
    private void openFile() {
        // Cleared first so that the constructor can tell a cancelled or failed open from a
        // successful one.
        tiles = null;
        try {
            JFileChooser fc = new JFileChooser();
            ROMFilter rf = new ROMFilter(".GBC or .GB Files", "gb", "gbc");
            fc.setFileFilter(rf);
            int returnVal = fc.showOpenDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                tiles = new Z4TileReaderOld(fc.getSelectedFile().getPath());
                if (fc.getSelectedFile().getPath().toUpperCase().endsWith(".GBC")) {
                    isDX = true;
                } else {
                    isDX = false;
                }
                FileInputStream fis = new FileInputStream(fc.getSelectedFile());
                // Reads into rom with a single call; any part of the buffer that call does not
                // fill keeps its previous contents.
                fis.read(rom, 0, 0x100000);
                fis.close();
            }
        } catch (StringIndexOutOfBoundsException sioobe) {
            JOptionPane.showMessageDialog(null, "Error reading file!");
        } catch (NullPointerException npe) {
            JOptionPane.showMessageDialog(null, "No filename given!");
        } catch (FileNotFoundException fnfe) {
            JOptionPane.showMessageDialog(null, "File not found!");
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(null, "Horrible Error?!");
        }
    }

    /**
     * Nearest-neighbour scaling: each source pixel becomes an n×n square. With n of 2, an 8×8 tile
     * becomes 16×16, and target pixel (5, 3) copies source pixel (2, 1).
     */
    public BufferedImage enlarge(BufferedImage image, int n) {
        int w = n * image.getWidth();
        int h = n * image.getHeight();
        BufferedImage enlargedImage = new BufferedImage(w, h, image.getType());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                enlargedImage.setRGB(x, y, image.getRGB(x / n, y / n));
            }
        }
        return enlargedImage;
    }

    /**
     * Mirrors left to right: source column x lands in column w−x−1.
     */
    public BufferedImage reverseX(BufferedImage image) {
        int h = image.getHeight();
        int w = image.getWidth();
        BufferedImage reversedImage = new BufferedImage(w, h, image.getType());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                reversedImage.setRGB(w - x - 1, y, image.getRGB(x, y));
            }
        }
        return reversedImage;
    }

    /**
     * Mirrors top to bottom: source row y lands in row h−y−1.
     */
    public BufferedImage reverseY(BufferedImage image) {
        int h = image.getHeight();
        int w = image.getWidth();
        BufferedImage reversedImage = new BufferedImage(w, h, image.getType());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                reversedImage.setRGB(x, h - y - 1, image.getRGB(x, y));
            }
        }
        return reversedImage;
    }

    /**
     * File-chooser filter that accepts a name whose text after the last dot, once lowercased,
     * equals one of the given types; names with no dot are also accepted.
     */
    public class ROMFilter extends FileFilter {

        private String description;
        private String[] types;

        public ROMFilter(String descr, String... t) {
            description = descr;
            types = t;
        }

        @Override
        public boolean accept(File f) {
            String fileName = f.getName();
            if (fileName.contains(".")) {
                String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                for (int i = 0; i < types.length; i++) {
                    // Only the file's extension is lowercased, so the types must be passed in
                    // lowercase; for example, ROM.GBC matches gbc.
                    if (types[i].equals(type.toLowerCase())) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}
