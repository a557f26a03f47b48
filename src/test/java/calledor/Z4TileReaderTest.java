/*
 * Checks that getTile turns the two bit planes of a row into shades and colors them through the
 * four built-in palettes or a custom one. It also checks that makeTiles saves tiles as numbered
 * PNGs in a new folder named for the time. Pixels are compared as the RGB ints of the first four
 * columns of row 0.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class Z4TileReaderTest {

    /**
     * These are the middle grays that palette 0 gives to shades 2 and 1; shade 3 is black and
     * shade 0 is white.
     */
    static final Color DG = new Color(0x55, 0x55, 0x55), LG = new Color(0xAA, 0xAA, 0xAA);

    /**
     * Row 0 of a tile whose first four pixels are shades 3, 2, 1, 0: low plane 1010, high plane 1100.
     */
    static byte[] rom() {
        byte[] rom = new byte[64];
        rom[0] = (byte) 0xA0;
        rom[1] = (byte) 0xC0;
        // Tile 1 starts at byte 16, and an all-ones low plane with a zero high plane makes its
        // whole row 0 shade 1.
        rom[16] = (byte) 0xFF;
        return rom;
    }

    static int[] row0(BufferedImage tile) {
        int[] out = new int[4];
        for (int c = 0; c < 4; c++) {
            out[c] = tile.getRGB(c, 0);
        }
        return out;
    }

    static int[] rgb(Color... c) {
        return Arrays.stream(c).mapToInt(Color::getRGB).toArray();
    }

    @Test
    void testGetTileDecodesBothPlanesThroughEachPalette() {
        Z4TileReader t = new Z4TileReader(rom());
        assertArrayEquals(rgb(Color.black, DG, LG, Color.white), row0(t.getTile(0)));
        t.setPalette(1);
        assertArrayEquals(rgb(Color.white, LG, Color.black, DG), row0(t.getTile(0)));
        t.setPalette(2);
        assertArrayEquals(rgb(DG, Color.white, LG, Color.black), row0(t.getTile(0)));
        t.setPalette(3);
        assertArrayEquals(rgb(Color.black, LG, Color.white, DG), row0(t.getTile(0)));
        t.setPalette(Color.red, Color.green, Color.blue, Color.yellow);
        // Custom colors are indexed by shade, and index 2 is now cyan, so shades 3, 2, 1, 0 read
        // yellow, cyan, green, red.
        t.changePaletteColor(2, Color.cyan);
        assertArrayEquals(rgb(Color.yellow, Color.cyan, Color.green, Color.red), row0(t.getTile(0)));
        t.setPalette(0);
    }

    @Test
    void testMakeTilesWritesNumberedPngsIntoADateFolder() throws Exception {
        Z4TileReader t = new Z4TileReader(rom());
        // Names already present before the run are recorded here, so any new entry in the working
        // folder counts as made by makeTiles.
        List<String> before = Arrays.asList(new File(".").list());
        t.makeTiles(0, 2);
        List<File> made = new ArrayList<>();
        for (File f : new File(".").listFiles()) {
            if (!before.contains(f.getName())) {
                made.add(f);
            }
        }
        try {
            assertTrue(!made.isEmpty() && made.stream().allMatch(f -> f.getName().matches("\\d{4}-\\d\\d-\\d\\d=\\d\\d-\\d\\d-\\d\\d")), made.toString());
            // A run that crosses a second boundary splits across two folders.
            File[] png = new File[2];
            for (File d : made) {
                for (int i = 0; i < 2; i++) {
                    // Tile i is saved as 0i.png, whichever of the created folders holds it.
                    File f = new File(d, "0" + i + ".png");
                    png[i] = f.exists() ? f : png[i];
                }
            }
            assertArrayEquals(row0(t.getTile(0)), row0(ImageIO.read(png[0])));
            // Row 0 of tile 1 is all shade 1, which is light gray under palette 0.
            assertArrayEquals(rgb(LG, LG, LG, LG), row0(ImageIO.read(png[1])));
        } finally {
            for (File d : made) {
                for (File f : d.listFiles()) {
                    f.delete();
                }
                d.delete();
            }
        }
    }
}
