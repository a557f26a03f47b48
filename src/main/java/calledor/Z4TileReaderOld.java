package calledor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**The superfluous Z4 tile rendering engine.
 *
 */
public class Z4TileReaderOld {

    private static FileInputStream is;
    private static byte[] tileData = new byte[16];
    static final Color dgrey = new Color(85, 85, 85);
    static final Color lgrey = new Color(170, 170, 170);
    static final int BACK = 0;
    static final int SPRITE = 1;
    static final int SPEC = 2;
    private static Color[] palette = new Color[4];
    private static BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    private static Graphics graph = tile.getGraphics();
    private static Canvas canvas = new Canvas();
    private static byte[] rom;

    /**
     * Constructor for the file name provided. Default is background.
     *
     * @param name file name for the ROM (required)
     */
    public Z4TileReaderOld(String name) throws FileNotFoundException {

        setPalette(BACK);
        openROM(name);

    }

    /**
     * Constructor for the file name provided, and palette as specified.
     *
     * @param name file name for the ROM (required)
     * @param pal pallete to use
     */
    public Z4TileReaderOld(String name, int pal) throws FileNotFoundException {

        setPalette(pal);
        openROM(name);

    }

    /**
     * SPRITE, SPEC and 3 each pick a fixed order of the four greys. Any other value, BACK
     * included, gives the white-to-black order.
     */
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

    public void changePaletteColor(int place, Color c) {

        // place must be 0..3, or ArrayIndexOutOfBoundsException is thrown.
        palette[place] = c;

    }

    /**
     * Gets the given number of tiles starting at start, and stores them in a
     * folder named after the current date and time in the working directory,
     * following the naming system of 00-ff.
     *
     * @param start Start of tile data to draw.
     * @param count Number of tiles to draw.
     */
    public void makeTiles(int start, int count) {

        int place = start;

        for (int i = 0; i < count; i++) {
            //get tile data
            place = getImageData(place);

            for (int j = 0; j < 8; j++) {
                //get corresponding bytes of each row in plane
                int L = byteToInt(tileData[j * 2]);
                int R = byteToInt(tileData[(j * 2) + 1]);
                // k is the bit mask, and it walks from the leftmost bit (128) down to 1 across the
                // eight columns.
                int k = 128;

                //construct pixel row
                //convert those bits into a single pixel
                for (int c = 0; c < 8; c++) {
                    // Two-bit planar pixel. The bit of L picked by k is the low bit and the
                    // matching bit of R is the high bit, which gives 0..3 as a palette index. With
                    // L = 0x80 and R = 0x80 the first pixel is 1 + 1*2 = 3, and the modulo then
                    // clears that bit so the next k tests the following one.
                    int pixel = ((L / k) + (R / k) * 2);
                    L %= k;
                    R %= k;
                    graph.setColor(palette[pixel]);
                    graph.fillRect(c, j, 1, 1);
                    k /= 2;
                }
            }

            // File names come from the loop index, not the ROM address, so every run starts again
            // at 00. Counts above 256 give three-digit names.
            writeImage(intToHex(i));
        }

    }

    /**
     * Returns the shared tile image itself, so the next getTile or makeTiles call paints over it.
     * Callers must draw or copy it before then.
     */
    public BufferedImage getTile(int start) {

        getImageData(start);

        for (int j = 0; j < 8; j++) {
            //get corresponding bytes of each row in plane
            int L = byteToInt(tileData[j * 2]);
            int R = byteToInt(tileData[(j * 2) + 1]);
            int k = 128;

            //construct pixel row
            //convert those bits into a single pixel
            for (int c = 0; c < 8; c++) {
                int pixel = ((L / k) + (R / k) * 2);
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
     * Disposes the graph properly.
     */
    public void close() {
        // graph is static, so this disposes the one Graphics every instance draws with.
        graph.dispose();
    }

    /**
     * Copies sixteen bytes of tile data from the given address.
     *
     * @param place Char place to start getting data from.
     * @return The place for the next link.
     */
    private int getImageData(int place) {

        // Reads bytes place..place+15, so a place within 16 bytes of the end of rom throws
        // ArrayIndexOutOfBoundsException. Row j of the tile uses bytes 2j and 2j+1.
        for (int i = 0; i < 16; i++) {
            tileData[i] = rom[place + i];
        }
        return (place + 16);
    }

    /**
     * Takes given byte and converts it into an unsigned value for ease of use
     * elsewhere.
     *
     * @param b Byte to convert.
     * @return Alleged byte as an unsigned int.
     */
    private int byteToInt(byte b) {

        // Java bytes are signed, and masking turns 0xF0 (-16) into 240.
        return (b & 0xff);

    }

    /**
     * Converts given value to hex string.
     *
     * @param i Value to be converted.
     * @return Int value as a string of hex.
     */
    private String intToHex(int i) {

        String out = Integer.toHexString(i);
        // Pads to two digits only: 0xa gives "0a", while 0x100 stays "100".
        if (out.length() == 1) {
            return "0" + out;
        }
        return out;

    }

    /**
     * Save the image as a .png with given name to the specific folder. Names
     * will naturally follow hex values.
     *
     * @param filename Name of the image file without extension.
     */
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
     * Creates folder to put images at the current name.
     *
     * @param name Name of the folder.
     */
    private void makeFolder(String name) {

        File dir = new File(".");
        try {
            File f = new File(dir.getCanonicalPath() + "/" + name);
            if (!f.exists()) {
                f.mkdir();
            }
        } catch (IOException ioe) {
            System.out.println("Could not create folder!");
        }

    }

    /**
     * Returns the date and time at the current instance.
     *
     * @return String with date-time.
     */
    private String getDateTime() {

        // The pattern has no colons or slashes, so the result works as a single folder name.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd=HH-mm-ss");
        Date date = new Date();
        return dateFormat.format(date);

    }

    /**
     * Save all data to a byte array and close file.
     */
    public void openROM(String name) throws FileNotFoundException {
        try {
            is = new FileInputStream(name);
            System.out.println("K");
            readROM();
            System.out.println("K");
            is.close();
            System.out.println("K");
        } catch (FileNotFoundException fnfe) {
            // When the file cannot be opened, rom keeps its earlier value and the caller is told.
            System.out.println("File not found!");
            throw fnfe;
        } catch (IOException ioe) {
            System.out.println("Could not close stream!: " + ioe);
        }
    }

    /**
     * Reads the data from the ROM file into the byte array.
     */
    private void readROM() {
        try {
            // The array is sized from available() before reading, since the file length is not
            // recorded anywhere else.
            rom = new byte[is.available()];
            is.read(rom, 0, is.available());
        } catch (IOException ioe) {
            System.out.println("Stream problem: " + ioe);
        }
    }

}
