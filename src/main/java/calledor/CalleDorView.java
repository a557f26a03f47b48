/*
 * Loads a cartridge image chosen in a file dialog and shows one screen of it at a time, enlarged,
 * with its number, arrow buttons and an info line. The fields at, map and submap hold the shown
 * position: the arrows change at, and the two combo boxes set map and submap and clamp at. Each
 * redraw goes through drawScreen, which also sets the number field, the arrow states and the info
 * line. Until a file has been read, ow is null and every handler returns early. A click on the
 * image redraws the screen, then frames the clicked tile and appends its value.
 */
package calledor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main window. One Z4TileReader serves a Z4OWScreen (map 0) and a Z4UWScreen (maps 1, 2 and
 * 3, the colour dungeon); the screen shown is stepped with the arrows, and a click frames a tile.
 */
public class CalleDorView extends FrameView {

    /**
     * Last screen number of each map: overworld, dungeon map 1, dungeon map 2, colour dungeon.
     */
    private static final int[] LAST = {0xFF, 0xFF, 0xFE, 0x15};
    /**
     * ow and uw are null until openFile reads a file, and they are always assigned together, so
     * the handlers test ow alone.
     */
    private Z4OWScreen ow;
    private Z4UWScreen uw;
    private JButton left, right, bView, bCode;
    private JLabel lImage, lInfo;
    private JPanel main, buttonPanel, mapPanel;
    private JTextField tName;
    private JComboBox<String> mapBox, submapBox;
    /**
     * at is the screen number within the current map and stays within 0 to LAST[map]. map indexes
     * LAST and mapBox, with 0 being the overworld. submap is the submapBox index and only reaches
     * the dungeon renderer.
     */
    private int at, map, submap;

    public CalleDorView(SingleFrameApplication app) {
        super(app);
        // initComponents must run first because it creates main, which setComponent installs.
        initComponents();
        setComponent(main);
        setMenuBar(createMenuBar());
    }

    private JMenuBar createMenuBar() {
        JMenuItem open = new JMenuItem("Open ROM...");
        open.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                openFile();
            }
        });
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                getApplication().exit();
            }
        });
        JMenu file = new JMenu("File");
        file.add(open);
        file.add(exit);
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        return bar;
    }

    private void initComponents() {
        tName = new JTextField("0");
        tName.setPreferredSize(new Dimension(40, 20));
        // The number field only displays at; drawScreen writes it in hex.
        tName.setEnabled(false);
        left = new JButton("<");
        // Disabled at start because at begins at 0; afterwards drawScreen keeps both arrows in
        // step with at.
        left.setEnabled(false);
        left.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                step(-1);
            }
        });
        right = new JButton(">");
        right.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                step(1);
            }
        });
        bView = new JButton("View Array");
        bView.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                if (ow == null) {
                    return;
                }
                // Map 0 prints from the overworld object; maps 1 to 3 print from the dungeon
                // object.
                if (map == 0) {
                    ow.printScreenAr(at);
                } else {
                    uw.printScreenAr(at);
                }
            }
        });
        bCode = new JButton("Code Build");
        bCode.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                if (ow == null) {
                    return;
                }
                // Dungeon screens are always built from their records, so only the overworld differs.
                if (map == 0) {
                    // Replaces only the image: the number field, arrows and info line keep the
                    // values set by the last drawScreen.
                    lImage.setIcon(new ImageIcon(ow.enlarge(ow.getArScreen(at), 2)));
                } else {
                    drawScreen();
                }
            }
        });
        buttonPanel = new JPanel();
        buttonPanel.add(left);
        buttonPanel.add(bView);
        buttonPanel.add(bCode);
        buttonPanel.add(right);

        mapBox = new JComboBox<String>(new String[] {"Overworld", "Dungeon map 1", "Dungeon map 2", "Colour dungeon"});
        submapBox = new JComboBox<String>();
        for (int i = 0; i < 0x20; i++) {
            submapBox.addItem(Integer.toHexString(i));
        }
        // One listener serves both boxes, and selectMap rereads both indexes, so a change to
        // either redraws with the current pair.
        ActionListener select = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                selectMap();
            }
        };
        mapBox.addActionListener(select);
        submapBox.addActionListener(select);
        mapPanel = new JPanel();
        mapPanel.add(mapBox);
        mapPanel.add(submapBox);

        lImage = new JLabel();
        lImage.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                clickTile(evt.getX(), evt.getY());
            }
        });
        lInfo = new JLabel(" ");
        main = new JPanel(new GridBagLayout());
        // A single grid column: the image sits at row 0 with 10-pixel insets on every side, then
        // the number field, buttons, map boxes and info line fill rows 1 to 4 with no top inset.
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
        main.add(mapPanel, c);
        c.gridy = 4;
        main.add(lInfo, c);
    }

    /**
     * Does no bounds check of its own; at stays in range because drawScreen disables the left
     * arrow at 0 and the right arrow at LAST[map].
     */
    private void step(int by) {
        if (ow == null) {
            return;
        }
        at += by;
        drawScreen();
    }

    private void selectMap() {
        map = mapBox.getSelectedIndex();
        submap = submapBox.getSelectedIndex();
        // Clamps at to the new map's last screen, so switching from overworld screen 0x20 to the
        // colour dungeon shows screen 0x15; a smaller at is kept as it is.
        at = Math.min(at, LAST[map]);
        // Before a file is open the choices are only recorded, to be used by the first draw.
        if (ow != null) {
            drawScreen();
        }
    }

    /**
     * Shows screen at of the current map, with its number, arrows and info line, and returns the
     * image shown.
     */
    private BufferedImage drawScreen() {
        BufferedImage bi;
        Z4Screen s;
        if (map == 0) {
            bi = ow.getScreen(at);
            s = ow.getScreenRef(at);
        } else {
            // The dungeon image depends on submap, while the record used for the info line is
            // looked up by map and at only.
            bi = uw.getScreen(map, submap, at);
            s = uw.getScreenRef(map, at);
        }
        lImage.setIcon(new ImageIcon(bi));
        tName.setText(Integer.toHexString(at));
        left.setEnabled(at > 0);
        // For the colour dungeon at 0x15 the right arrow is disabled; at screen 0 the left arrow
        // is disabled.
        right.setEnabled(at < LAST[map]);
        // Lists the warp values in the order the map returns them, each shown by its toString.
        lInfo.setText("anim: " + s.getAnim() + "  templ: " + s.getTemplate() + "  back: " + s.getBack()
                + "  warps: " + Arrays.toString(s.getWarpData().values().toArray()));
        return bi;
    }

    /**
     * The image is 10 by 8 tiles of 32 pixels; highlightTile takes the tile's bottom centre in
     * unscaled pixels.
     */
    private void clickTile(int x, int y) {
        // Clicks right of 320 or below 256 pixels fall outside the 10 by 8 grid and are ignored,
        // as is every click made before a file is open.
        if (ow == null || x >= 320 || y >= 256) {
            return;
        }
        // A click at (101, 84) gives column 3 and row 2, so highlightTile receives (3 * 16 + 8, 3
        // * 16) = (56, 48).
        int column = x / 32;
        int row = y / 32;
        // Redrawing first clears any earlier frame and resets the info line, so the tile text is
        // appended to fresh text instead of piling up over repeated clicks.
        BufferedImage bi = drawScreen();
        // Both maps use the overworld object's highlightTile on the image just drawn.
        lImage.setIcon(new ImageIcon(ow.highlightTile(bi, column * 16 + 8, (row + 1) * 16)));
        Z4Screen s = map == 0 ? ow.getScreenRef(at) : uw.getScreenRef(map, at);
        // Screen data is indexed by row, then column.
        lInfo.setText(lInfo.getText() + "  tile (" + row + ", " + column + ") = " + s.getScreenData()[row][column]);
    }

    /**
     * A path ending in .GBC, in any case, selects the DX offsets, as in the viewers. The window
     * is left as it was when the file cannot be read.
     */
    private void openFile() {
        JFileChooser fc = new JFileChooser();
        // The filter lists .gb and .gbc files; the isDX test below goes by the chosen path
        // whatever the filter shows.
        fc.setFileFilter(new FileNameExtensionFilter(".GBC or .GB Files", "gb", "gbc"));
        if (fc.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = fc.getSelectedFile();
        byte[] rom;
        try (FileInputStream fis = new FileInputStream(f)) {
            // Pads a shorter file with zeros to 1 MiB and cuts a longer one at that size, so every
            // offset below 0x100000 can be indexed.
            rom = Arrays.copyOf(fis.readAllBytes(), 0x100000);
        } catch (FileNotFoundException fnfe) {
            JOptionPane.showMessageDialog(getFrame(), "File not found!");
            return;
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(getFrame(), "Horrible Error?!");
            return;
        }
        boolean isDX = f.getPath().toUpperCase().endsWith(".GBC");
        // One tile reader over the same bytes serves both screen objects.
        Z4TileReader tiles = new Z4TileReader(rom);
        ow = new Z4OWScreen(rom, tiles, isDX);
        uw = new Z4UWScreen(rom, tiles, isDX);
        // Reset before the map box fires, so the first draw is screen 0 of the overworld.
        at = 0;
        // Always fires selectMap, which draws the screen.
        mapBox.setSelectedIndex(0);
    }
}
