/*
 * Checks Z4UWScreenBak.getScreenSmall against Z4UWScreen. Map 1 screen 0xE6, with second argument
 * 5, must match Z4UWScreen.getScreen pixel for pixel. On the animated-background image, map 0
 * screen 2 must draw like map 1 screen 2.
 */
package calledor;

import org.junit.jupiter.api.Test;

class Z4UWScreenBakTest {

    @Test
    void testMap1ScreenComesOutAsZ4UWScreenDrawsIt() {
        byte[] rom = SampleRom.build();
        Z4UWScreenBak bak = new Z4UWScreenBak(rom, new Z4TileReader(rom), false);
        Gui.assertSameImage(new Z4UWScreen(rom, new Z4TileReader(rom), false).getScreen(1, 5, 0xE6), bak.getScreenSmall(1, 5, 0xE6));
    }

    @Test
    void testMap0DrawsTheFirstListWithItsAnimatedTiles() {
        byte[] rom = Z4UWScreenTest.animatedBackground();
        Z4UWScreenBak bak = new Z4UWScreenBak(rom, new Z4TileReader(rom), false);
        Gui.assertSameImage(bak.getScreenSmall(1, 0, 2), bak.getScreenSmall(0, 0, 2));
    }
}
