/*
 * Checks that the sprite viewer opens on block 0 of a chosen sample image and steps to block 1,
 * comparing against blocks rebuilt here from their tile numbers.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class UWSpriteViewerTest {

    /**
     * Block b from its four tile numbers at 0x20000 + b * 4, each tile doubled.
     */
    static BufferedImage block(byte[] rom, int b) {
        Z4TileReader tiles = new Z4TileReader(rom);
        BufferedImage out = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 4; i++) {
            int tile = rom[0x20000 + b * 4 + i] & 0xFF;
            // Tile numbers below 32 are read from 0x34B00 on and the rest from 0x33E00 on, at 16
            // bytes per tile.
            BufferedImage t = tiles.getTile(tile < 32 ? 0x34B00 + tile * 16 : 0x33E00 + tile * 16);
            for (int p = 0; p < 256; p++) {
                // Tile i fills quadrant (i % 2, i / 2) with each source pixel doubled: for i = 3
                // and p = 17, output pixel (17, 17) takes tile pixel (0, 0).
                out.setRGB(i % 2 * 16 + p % 16, i / 2 * 16 + p / 16, t.getRGB(p % 16 / 2, p / 16 / 2));
            }
        }
        return out;
    }

    @Test
    void testShowsBlock0AndSteps() throws Exception {
        byte[] rom = SampleRom.build();
        Gui.choose(Gui.romFile(".gb", rom));
        UWSpriteViewer.main(new String[0]);
        UWSpriteViewer v = Gui.window(UWSpriteViewer.class);
        try {
            Gui.assertSameImage(block(rom, 0), Gui.shown(v));
            Gui.click(v, ">");
            assertEquals("1", Gui.find(v, JTextField.class, t -> true).getText());
            Gui.assertSameImage(block(rom, 1), Gui.shown(v));
        } finally {
            // Disposed even on failure, so a later Gui.window call cannot find this viewer.
            v.dispose();
        }
    }
}
