/*
 * Tests Z4UWScreen on the sample ROM: each map reads its screen records from its own start offset,
 * and some slots share one record while later slots shift past them. It also checks that map 0
 * screen 2 draws like map 1, and that a 0xDB block value takes tiles from a separate fixed set.
 * Each check builds a fresh screen over a ROM copy with one byte changed and compares the images.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class Z4UWScreenTest {

    static Z4UWScreen uw(byte[] rom) {
        return new Z4UWScreen(rom, new Z4TileReader(rom), false);
    }

    /**
     * Only a's size is walked, so b must be at least as large.
     */
    static boolean same(BufferedImage a, BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    void testEachMapDrawsFromItsOwnRecords() {
        byte[] rom = SampleRom.build();
        // Entry 0 is unused because the loop covers maps 1 to 3.
        int[] start = {0, SampleRom.UW1, SampleRom.UW2, SampleRom.CD};
        for (int map = 1; map <= 3; map++) {
            assertEquals(start[map], uw(rom).getScreenRef(map, 0).getStart());
            BufferedImage before = uw(rom).getScreen(map, 0, 0);
            // The single object of screen 0 sits top left; another block value redraws that block alone.
            byte[] changed = rom.clone();
            changed[start[map] + 3]++;
            BufferedImage after = uw(changed).getScreen(map, 0, 0);
            // Not equal to true means the top-left 32 by 32 pixels changed; the next check covers
            // x 32 to 319 over rows 0 to 255.
            assertNotEquals(true, same(before.getSubimage(0, 0, 32, 32), after.getSubimage(0, 0, 32, 32)), "map " + map);
            assertEquals(true, same(before.getSubimage(32, 0, 288, 256), after.getSubimage(32, 0, 288, 256)), "map " + map);
        }
    }

    /**
     * The sample image with the background block of map 1 screen 2, block 10, made of the four animated tiles.
     */
    static byte[] animatedBackground() {
        byte[] rom = SampleRom.build();
        for (int i = 0; i < 4; i++) {
            // Block 10 takes its four tile bytes at 0x20D60 + 40, that is 0x20D88 to 0x20D8B, set
            // here to 0x6C to 0x6F.
            rom[0x20D60 + 10 * 4 + i] = (byte) (0x6C + i);
        }
        return rom;
    }

    @Test
    void testMap0DrawsTheFirstListWithItsAnimatedTiles() {
        byte[] rom = animatedBackground();
        Gui.assertSameImage(uw(rom).getScreen(1, 0, 2), uw(rom).getScreen(0, 0, 2));
    }

    @Test
    void testSharedAndSkippedSlots() {
        Z4UWScreen uw = uw(SampleRom.build());
        assertSame(uw.getScreenRef(1, 126), uw.getScreenRef(1, 127));
        assertSame(uw.getScreenRef(2, 112), uw.getScreenRef(2, 118));
        // Map 1 slot 245 passes over one record: slots 127 and 238 shared, so it reads record 244.
        assertEquals(SampleRom.UW1 + 244 * SampleRom.RECORD, uw.getScreenRef(1, 245).getStart());
    }

    @Test
    void testScreensWithCsBlocksTakeTiles4ToBFromTheFixedSet() {
        byte[] rom = SampleRom.build();
        // Screen 2 of map 1 has background block 10; make it four copies of tile 4, from set 0.
        for (int i = 0; i < 4; i++) {
            rom[0x20D60 + 10 * 4 + i] = 4;
        }
        rom[0x20040 + 2] = 0;
        byte[] cs = rom.clone();
        cs[SampleRom.UW1 + 2 * SampleRom.RECORD + 3] = (byte) 0xDB;
        for (byte[] r : new byte[][] {rom, cs}) {
            BufferedImage before = uw(r).getScreen(1, 0, 2);
            byte[] fixed = r.clone(), set0 = r.clone();
            // 0x40 is tile 4 at 16 bytes per tile; the fixed set lies 0xE00 after set 0, and
            // flipping the tile's first byte changes the image only where that copy is read.
            fixed[0x35000 + 0xE00 + 0x40] ^= (byte) 0xFF;
            set0[0x35000 + 0x40] ^= (byte) 0xFF;
            boolean isCs = r == cs;
            // Only the 0xDB copy may see the fixed-set change, and only the plain copy may see the
            // set 0 change.
            assertEquals(isCs, !same(before, uw(fixed).getScreen(1, 0, 2)), "fixed set used");
            assertEquals(!isCs, !same(before, uw(set0).getScreen(1, 0, 2)), "set 0 used");
        }
    }
}
