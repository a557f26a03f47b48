/*
 * Decodes 8×8 tiles of two bits per pixel from a ROM byte array into images, using a four-colour
 * palette. getTile and makeTiles both copy 16 bytes through getImageData into a shared buffer and
 * paint them into one shared 8×8 image, and makeTiles also saves each result as a PNG. Every field
 * is static, so all instances share the ROM array, the palette and the image. As a result, the
 * last constructor call decides which ROM is read, and the image that getTile returns is
 * overwritten by the next decode.
 */
package calledor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public class Z4TileReader {

    private static FileInputStream is;
    private static byte[] tileData = new byte[16];
    final static Color dgrey = new Color(0x55, 0x55, 0x55);
    final static Color lgrey = new Color(0xAA, 0xAA, 0xAA);
    final static int BACK = 0;
    final static int SPRITE = 1;
    final static int SPEC = 2;
    private static Color palette[] = new Color[4];
    /**
     * Reused for every decoded tile, so callers of getTile must draw or copy it before decoding
     * another.
     */
    private static BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    private static Graphics graph = tile.getGraphics();
    private static Canvas canvas = new Canvas();
    private static byte[] rom;

    public Z4TileReader(byte[] romData) {
        setPalette(BACK);
        rom = romData;
    }

    public Z4TileReader(byte[] romData, int pal) {
        setPalette(pal);
        rom = romData;
    }

    //SPRITE, SPEC and 3 pick alternative orderings of the four shades, anything else the default
    public void setPalette(int pal) {
        if (pal == SPRITE) {
            palette[0] = dgrey;
            palette[1] = Color.black;
            palette[2] = lgrey;
            palette[3] = Color.white;
        } else if (pal == SPEC) {
            palette[0] = Color.black;
            palette[1] = lgrey;
            palette[2] = Color.white;
            palette[3] = dgrey;
        } else if (pal == 3) {
            palette[0] = dgrey;
            palette[1] = Color.white;
            palette[2] = lgrey;
            palette[3] = Color.black;
        } else {
            palette[0] = Color.white;
            palette[1] = lgrey;
            palette[2] = dgrey;
            palette[3] = Color.black;
        }
    }

    public void setPalette(Color c1, Color c2, Color c3, Color c4) {
        palette[0] = c1;
        palette[1] = c2;
        palette[2] = c3;
        palette[3] = c4;
    }

    /**
     * place must be 0 to 3, the values a decoded pixel can take.
     */
    public void changePaletteColor(int place, Color c) {
        palette[place] = c;
    }

    //builds count tiles starting at start and writes each one out as a png
    public void makeTiles(int start, int count) {
        int place = start;
        int pixel;
        for (int i = 0; i < count; i++) {
            place = getImageData(place);
            //for each row
            for (int j = 0; j < 8; j++) {
                int L = byteToInt(tileData[j * 2]);
                int R = byteToInt(tileData[j * 2 + 1]);
                int k = 0x80;
                //for each column
                for (int c = 0; c < 8; c++) {
                    // Row j is two bytes: bit c of the first gives the low bit of the colour index
                    // and bit c of the second gives the high bit, read from bit 7 down. k halves
                    // from 0x80, and the % clears the bit just read. Example: bytes 0xA0 and 0x40
                    // give indices 1, 2 and 1 for the first three columns.
                    pixel = L / k + (R / k) * 2;
                    L %= k;
                    R %= k;
                    graph.setColor(palette[pixel]);
                    graph.fillRect(c, j, 1, 1);
                    k /= 2;
                }
            }
            // Each tile is saved under its position in the run as at least two hex digits (5
            // becomes 05.png, 26 becomes 1a.png), in a folder named for the time of that write.
            writeImage(intToHex(i));
        }
    }

    //builds the single tile whose data begins at start
    public BufferedImage getTile(int start) {
        getImageData(start);
        int pixel;
        //for each row
        for (int j = 0; j < 8; j++) {
            int L = byteToInt(tileData[j * 2]);
            int R = byteToInt(tileData[j * 2 + 1]);
            int k = 0x80;
            //for each column
            for (int c = 0; c < 8; c++) {
                pixel = L / k + (R / k) * 2;
                L %= k;
                R %= k;
                graph.setColor(palette[pixel]);
                graph.fillRect(c, j, 1, 1);
                k /= 2;
            }
        }
        return tile;
    }

    public byte[] getROM() {
        return rom;
    }

    /**
     * Disposes the Graphics that every instance draws through.
     */
    public void close() {
        graph.dispose();
    }

    /**
     * Copies the 16 bytes of the tile at place into tileData and returns place + 16, the start of
     * the next tile.
     */
    private int getImageData(int place) {
        for (int i = 0; i < 16; i++) {
            tileData[i] = rom[place + i];
        }
        return place + 16;
    }

    private int byteToInt(byte b) {
        return b & 0xFF;
    }

    private String intToHex(int i) {
        String out = Integer.toHexString(i);
        if (out.length() == 1) {
            return "0" + out;
        } else {
            return out;
        }
    }

    private void writeImage(String filename) {
        try {
            String time = getDateTime();
            makeFolder(time);
            ImageIO.write(tile, "png", new File(time + "/" + filename + ".png"));
        } catch (IOException ioe) {
            System.out.println("Error making image!: " + ioe);
        }
    }

    /**
     * Creates the folder under the working directory if it does not exist; a failure only prints a
     * message.
     */
    private void makeFolder(String name) {
        File dir = new File(".");
        File f;
        try {
            f = new File(dir.getCanonicalPath() + "/" + name);
            if (!f.exists()) {
                f.mkdir();
            }
        } catch (IOException ioe) {
            System.out.println("Could not create folder!");
        }
    }

    private String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd=HH-mm-ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
}
