/*
 * Tests screen records at the level of parsed data, without images. printed captures what a call
 * writes to standard output, for the tests that check the parser's messages. The cases cover
 * parsing a hex layout string into objects, runs, warps and the end mark, skipping bad tokens, the
 * dungeon wall templates, and overworld trees and out-of-screen objects.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Z4ScreenTest {

    /**
     * What r prints to standard output.
     */
    static String printed(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The new stream flushes automatically, and the old stream is restored in finally even
        // when r throws.
        System.setOut(new PrintStream(out, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void testSetLayoutReadsObjectsRunsAndWarpsUpToTheEnd() {
        // Dungeon screen without border (template 9), background 0.
        Z4Screen s = new Z4Screen((byte) 0, (byte) 0x90, Z4Screen.UW);
        // Tokens as the asserts read them: 2305 puts 5 at row 2, column 3; 834107 runs three 7s
        // rightward from row 4, column 1; C25008 runs two 8s downward from row 5, column 0;
        // E301020304 is a warp of type 3. FE ends the record, so 1109 is never laid.
        s.setLayout("2305" + "834107" + "C25008" + "E301020304" + "FE" + "1109");
        int[][] l = s.getScreenData();
        assertEquals(5, l[2][3]);
        assertArrayEquals(new int[] {0, 7, 7, 7, 0}, Arrays.copyOfRange(l[4], 0, 5));
        assertEquals(8, l[5][0]);
        assertEquals(8, l[6][0]);
        assertEquals(0, l[7][0]);
        assertEquals(0, l[1][1], "nothing after FE is read");
        assertEquals(1, s.getWarpData().size());
        assertEquals("3 1 2 3 4", s.getWarpData().get(0).toString());
    }

    @Test
    void testSetLayoutSkipsIllegalTokensStopsOnShortObjectsAndZeroesBadWarpTypes() {
        Z4Screen s = new Z4Screen((byte) 0, (byte) 0x90, Z4Screen.UW);
        // A1B2 is not a legal placement, so it is reported at char 0 and skipped; 3106 is then
        // laid, and 8312 lacks its tile byte.
        String out = printed(() -> s.setLayout("A1B2" + "3106" + "8312"));
        assertTrue(out.contains("Illegal placement value ignored at char 0."), out);
        assertEquals(6, s.getScreenData()[3][1], "parsing goes on after the skipped token");
        assertTrue(out.contains("Not enough data exists to finish the current object."), out);
        assertEquals(0, s.getScreenData()[1][2], "the short run is not built");

        // Type 0x10 is reported as 16 and stored as 0, while the other four values are kept.
        out = printed(() -> s.setWarp(0, (byte) 0x10, (byte) 1, (byte) 2, (byte) 3, (byte) 4));
        assertTrue(out.contains("Warp Type failed: 16"), out);
        assertEquals("0 1 2 3 4", s.getWarpData().get(0).toString());
    }

    @Test
    void testDungeonTemplatesLayWallsAndCorners() {
        // Second byte 0x02 means template 0 with background 2. Template 0 lays all four walls:
        // corners 37 to 40, top and bottom walls 33 and 34, side walls 35 and 36, and background
        // inside.
        int[][] all = new Z4Screen((byte) 0, (byte) 0x02, Z4Screen.UW).getScreenData();
        assertEquals(37, all[0][0]);
        assertEquals(38, all[0][9]);
        assertEquals(39, all[7][0]);
        assertEquals(40, all[7][9]);
        assertEquals(33, all[0][5]);
        assertEquals(34, all[7][5]);
        assertEquals(35, all[4][0]);
        assertEquals(36, all[4][9]);
        assertEquals(2, all[4][5]);

        // Template 3: the down wall is missing, so the side walls run to row 7 and the bottom is background.
        int[][] noDown = new Z4Screen((byte) 0, (byte) 0x32, Z4Screen.UW).getScreenData();
        // Second byte 0x32 means template 3 with background 2.
        assertEquals(37, noDown[0][0]);
        assertEquals(35, noDown[7][0]);
        assertEquals(36, noDown[7][9]);
        assertEquals(2, noDown[7][5]);
    }

    @Test
    void testOverworldGroupsTreesAndObjectsOutOfTheScreen() {
        Z4Screen s = new Z4Screen((byte) 0, (byte) 0x00, Z4Screen.OW);
        s.build((byte) 0x22, (byte) 0xF8);
        int[][] l = s.getScreenData();
        assertArrayEquals(new int[] {182, 183, 102}, Arrays.copyOfRange(l[2], 2, 5));
        assertArrayEquals(new int[] {184, 203, 104}, Arrays.copyOfRange(l[3], 2, 5));

        // A top row position (row F) lays the two lower tree pieces in row 0.
        s.build((byte) 0xF5, (byte) 0x10);
        assertEquals(39, l[0][5]);
        assertEquals(40, l[0][6]);

        // A run of the larger kind from column F over a cell that holds a tree takes its bottom right piece.
        s.build((byte) 0x11, (byte) 0x25);
        s.build((byte) 0x82, (byte) 0x1F, (byte) 0xFB);
        assertEquals(182, l[1][1]);

        // Row 9 and column C both lie outside the 8 by 10 grid, so the object is reported with its
        // bytes in unpadded hex and is not laid.
        String out = printed(() -> s.build((byte) 0x9C, (byte) 0x05));
        assertTrue(out.contains("Single object out of screen's bounds and was ignored: 9c 5"), out);
    }
}
