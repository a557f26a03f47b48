/*
 * Opens the paste viewer on a .gbc sample whose screen 0 begins with a blank block followed by
 * block 1. The test expects the first 32-pixel cell to be opaque black, the second to be block 1's
 * four tiles doubled, and the arrow to step to screen 1.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class Z4OWPasteTest {

    @Test
    void testBlankBlocksAreBlackAndOthersCarryTheirTiles() throws Exception {
        byte[] rom = SampleRom.build();
        // Screen 0 begins with block 14, listed as blank, then block 1, drawn from its four tiles.
        rom[0x98000] = 14;
        rom[0x98001] = 1;
        Gui.choose(Gui.romFile(".gbc", rom));
        Z4OWPaste.main(new String[0]);
        Z4OWPaste v = Gui.window(Z4OWPaste.class);
        try {
            BufferedImage shown = Gui.shown(v);
            Z4TileReader tiles = new Z4TileReader(rom);
            // Read unsigned; each set spans 256 bytes of tile data from 0x3C000 on.
            int set = rom[0x82E73] & 0xFF;
            for (int i = 0; i < 4; i++) {
                // Block 1's four tile numbers follow block 0's four, hence the offset of 4.
                int tile = rom[0x6AB1D + 4 + i] & 0xFF;
                // Numbers below 32 come from the set's area and the rest from 0xB1000 on.
                BufferedImage t = tiles.getTile(tile < 32 ? 0x3C000 + set * 256 + tile * 16 : 0xB1000 + tile * 16);
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        // 0xFF000000 is opaque black as getRGB returns it.
                        assertEquals(0xFF000000, shown.getRGB(i % 2 * 16 + x, i / 2 * 16 + y), "blank block");
                        assertEquals(t.getRGB(x / 2, y / 2), shown.getRGB(32 + i % 2 * 16 + x, i / 2 * 16 + y), "block 1");
                    }
                }
            }
            Gui.click(v, ">");
            assertEquals("1", Gui.find(v, JTextField.class, t -> true).getText());
        } finally {
            v.dispose();
        }
    }
}
