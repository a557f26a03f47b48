/*
 * Parses overworld screen records from the ROM byte array into Z4Screen objects once, at
 * construction, and then renders 160x128 screen images made of 16x16 tiles, each built from four
 * 8x8 pieces fetched through the tile reader. The constructor sets the ROM base offsets for the DX
 * or non-DX layout and then walks two record blocks to fill the screens array. Drawing goes
 * through drawScreen or drawScreenFromAr, then drawTile, then the flip helpers or drawSmallTile.
 * rom and tiles are static, so every instance uses whatever the most recently constructed instance
 * stored.
 */
package calledor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

public class Z4OWScreen  {
    //handles generation of overworld screens
    //also contains references to overworld screen map data
    private static Z4TileReader tiles;
    private static byte[] rom;
    /**
     * Holds 261 slots: the first record block fills indices 0..131 and the second fills 132..260
     * (129 screens).
     */
    private Z4Screen[] screens = new Z4Screen[261];
    private boolean isDX;
    /**
     * Counts the warps of the screen being parsed; it is reset to 0 for each screen and used as
     * the warp index.
     */
    private int curr;
    /**
     * Maps a screen's getAnim() value to an animation bank number; each bank is 0x100 bytes from
     * ANIM.
     */
    private int[] animAr = {0,0,1,2,3,4,5,3,6,7,8,0,9,11,12,10,13};
    private final int BACK = 0x20760;
    /**
     * DX tile numbers start here, 0x50 bytes per screen (10 columns by 8 rows).
     */
    private final int DXPASTE = 0x98000;
    /**
     * Base offsets chosen in setConstants and read only by the drawing methods.
     */
    private int DEF, SETDEF, SET, SPR, ANIM;
    
    public Z4OWScreen(byte[] romData, Z4TileReader tileReader, boolean dx){
        rom = romData;
        tiles = tileReader;
        isDX = dx;
        setConstants();
        createScreensArray();
    }
    
    private void setConstants(){
        //ez4 vs dx...
        if (isDX){
            DEF = 0x6ab1d;
            SETDEF = 0x82e73;
            //set definitions shift when this byte differs
            if (rom[0x84] != 0x14)
                SETDEF += 8;
            SET = 0xbc000;
            SPR = 0xb1000;
            ANIM = 0xb2a00;
        }
        else{
            DEF = 0x2098c;
            SETDEF = 0x20000;
            SET = 0x3c000;
            SPR = 0x31000;
            ANIM = 0x32a00;
        }
    }
    
    private void createScreensArray(){
        // Pass 0 reads records starting at 0x24200 and pass 1 starts at 0x68000; both blocks use
        // the same record format.
        for (int j = 0; j < 2; j++){
            int place;
            if (j == 0)
                place = 0x24200;
            else
                place = 0x68000;
            for (int i = 0; i < 132-(j*3); i++){
                // The first two bytes of a record are the screen header; object records follow
                // them.
                screens[i+132*j] = new Z4Screen(rom[place],rom[place+1], Z4Screen.OW);
                screens[i+132*j].setStart(place);
                place += 2;
                curr = 0;
                int look = toUS(rom[place]);
                // Object records run until a 0xfe byte; the place++ after the loop steps past it
                // so the next screen starts on the next byte.
                while (look != 0xfe) {
                    // A first byte of 0x80-0x8f or 0xc0-0xcf marks a 3-byte object.
                    if ((look > 0x7f && look < 0x90) || (look > 0xbf && look < 0xd0)){
                        screens[i+132*j].build(rom[place], rom[place+1], rom[place+2]);
                        place += 3;
                    }
                    else if (look > 0xef || look%16 == 15){
                        screens[i+132*j].build(rom[place], rom[place+1]);
                        place += 2;
                    }
                    else {
                        if (look > 0xdf && look < 0xef){
                            screens[i+132*j].setWarp(curr,rom[place], rom[place+1], rom[place+2], 
                            rom[place+3], rom[place+4]);
                            curr++;
                            place += 5;
                        }
                        else{
                            screens[i+132*j].build(rom[place], rom[place+1]);
                            place += 2;
                        }
                    }
                    look = toUS(rom[place]);
                }
            place++;
            }
        }
    }
    
    public BufferedImage getScreen(int scr){
        return enlarge(drawScreen(scr),2);
    }
    
        public BufferedImage getScreenSmall(int scr){
        return drawScreen(scr);
    }
    
    public BufferedImage getArScreen(int scr){
        return drawScreenFromAr(scr);
    }
    
        /**
         * Slots 7, 15, 29, 46, 124 and 144 are never returned; for example scr 6 gives 6, scr 7
         * gives 8, scr 0x79 gives 0x7d and 0xff gives 260, the last index. Screen 99 gives 0x55,
         * the same slot as screen 81.
         */
        private int correctScreen(int scr){
        //maps a screen number to its index in the screens array,
        //skipping unused entries
        if (scr < 43){
            if (scr < 14){
                if (scr < 7)
                    return scr;
                return scr+1;
            }
            if (scr < 27)
                return scr+2;
            return scr+3;
        }
        if (scr <=99){
            if (scr == 99)
                return 0x55;
            return scr+4;
        }
        if (scr < 0x79)
            return scr+3;
        if (scr < 0x8c)
            return scr+4;
        return scr+5;     
    }
    
    public void printScreenAr(int scr){
        for (int i = 0; i < 8; i++)
            System.out.println(Arrays.toString(screens[correctScreen(scr)].getScreenData()[i]));
    }
    
    private BufferedImage drawScreen(int scr){
        //creates tile and passes it draw screen
        //checks for ez4 or dx
        //dx has pre-defined screen data set up
        BufferedImage bi = new BufferedImage(160,128,BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        // The tileset byte index is (low nibble + 16*(scr/32))/2; scr 0x25 gives (5+16)/2 = 10,
        // and scr 0x15 gives 2, the same as scr 0x05, so neighbouring screens share a byte.
        int set = toUS(rom[SETDEF+(((scr%0x10)+0x10*(scr/0x20))/2)]);
        if (isDX){
            for (int y = 0; y < 8; y++){
                for (int x = 0; x < 10; x++){
                    //gets the tile number from pre-defined screen data
                    g.drawImage(drawTile(scr,toUS(rom[DXPASTE+(scr*0x50)+
                            (y*0xa)+(x)+((scr/0xcc)*0x40)]),set),x*0x10,y*0x10,null);               
                }
            }
        }
        else{
            // The non-DX path replaces bi with a new image, so g is left drawing on the discarded
            // first one.
            bi = drawScreenFromAr(scr);
        }
        g.dispose();
        return bi;
    }
    
    private BufferedImage drawTile(int scr, int spr, int set){
        //draws tile for drawScreen
        //reverses sprite if needed
        BufferedImage bi = new BufferedImage(0x10, 0x10,
        BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        // swi stays 0 outside DX mode, which lands in the default case, so flipped tiles only
        // occur in DX.
        int swi = 0;
        if (isDX)
            swi = spr;
        switch(swi){
            case 0xa0:
            case 0xa1:
            case 0xe1:
            case 0xf6:
            case 0xfc:
            case 0xfe:
            case 0x45:
            case 0x53:
                drawTileHorizFlip(scr,spr,set,g);
                break;
            case 0xf7:
            case 0xfa:
            case 0xfd:
                drawTileVertFlip(scr,spr,set,g);
                break;
            case 0xf8:
                drawTileHorizVertFlip(scr,spr,set,g);
                break;
            default:
            for (int i = 0; i < 4; i++){
                // DEF holds four bytes per 16x16 tile, ordered top-left, top-right, bottom-left,
                // bottom-right (piece i goes to x=(i%2)*8, y=(i/2)*8).
                int tile = toUS(rom[DEF+(spr*4)+i]);
                drawSmallTile(scr,tile,i,set,g);
            }
            break;
        }
        g.dispose();
        return bi;
    }
    
    /**
     * Piece numbers below 0x20 come from the tileset bank at SET + set*0x100, and numbers 0xf0 and
     * above come from the 0x100 bytes before SPR; for example 0xf2 reads SPR-0x100+0x20. Every
     * other number reads SPR + tile*0x10, 16 bytes per piece.
     */
    private void drawSmallTile(int scr,int tile,int i, int set,Graphics g){
        //draws an individual 8x8 tile into its corner
        if (tile < 0x20)
            g.drawImage(tiles.getTile(SET+(set*0x100)+(tile*0x10)),
            (i%2)*8,(i/2)*8,null);
        else if (tile > 0x6b && tile < 0x70){
            // Pieces 0x6c-0x6f come from the screen's animation bank; getAnim() = 3 gives
            // animAr[3] = 2, so piece 0x6d reads ANIM + 0x200 + 0x10.
            g.drawImage(tiles.getTile(ANIM+(animAr[screens[correctScreen(scr)].getAnim()]*0x100)+(tile-0x6c)*0x10),
            (i%2)*8,(i/2)*8,null);
        }
        else if (tile > 0xef)
            g.drawImage(tiles.getTile(SPR-0x100+((tile-0xf0)*0x10)),
            (i%2)*8,(i/2)*8,null);
        else
            g.drawImage(tiles.getTile(SPR+(tile*0x10)),
            (i%2)*8,(i/2)*8,null);
    }
    
    private void drawTileVertFlip(int scr, int spr, int set, Graphics g){
        //draws tile with the bottom half flipped vertically
        for (int i = 0; i < 4; i++){
            int tile = toUS(rom[DEF+(spr*4)+i]);
            // Only the bottom pieces (i = 2, 3) are mirrored, and they skip the animated and 0xf0+
            // ranges that drawSmallTile handles.
            if ((i/2) == 1){
                if (tile < 0x20)
                g.drawImage(reverseY(tiles.getTile(SET+(set*0x100)+(tile*0x10))),
                (i%2)*8,(i/2)*8,null);
            else 
            g.drawImage(reverseY(tiles.getTile(SPR+(tile*0x10))),
            (i%2)*8,(i/2)*8,null);
            }
            else
                drawSmallTile(scr,tile,i,set,g); 
        }
    }
    
    private void drawTileHorizFlip(int scr, int spr, int set, Graphics g){  
        //draws tile with the right half flipped horizontally
        for (int i = 0; i < 4; i++){
            int tile = toUS(rom[DEF+(spr*4)+i]);
            // Only the right-hand pieces (i = 1, 3) are mirrored; the left ones go through
            // drawSmallTile.
            if (i%2 == 1){
                if (tile < 0x20)
                g.drawImage(reverseX(tiles.getTile(SET+(set*0x100)+(tile*0x10))),
                (i%2)*8,(i/2)*8,null);
            else 
            g.drawImage(reverseX(tiles.getTile(SPR+(tile*0x10))),
            (i%2)*8,(i/2)*8,null);
            }
            else
                drawSmallTile(scr,tile,i,set,g); 
        }     
    }
    
    private void drawTileHorizVertFlip(int scr, int spr, int set, Graphics g){
        //draws tile with the corners flipped around the first corner
        //first corner is drawn unflipped
        for (int i = 0; i < 4; i++){
            int tile = toUS(rom[DEF+(spr*4)+i]);
            // Piece 1 is mirrored in X, piece 2 in Y and piece 3 in both. These three always read
            // from SPR, and only piece 0 gets the tileset and animation lookups.
            switch (i) {
                case 0:
                    drawSmallTile(scr,tile,i,set,g);
                    break;
                case 1:
                    g.drawImage(reverseX(tiles.getTile(SPR+(tile*0x10))),
                    (i%2)*8,(i/2)*8,null);
                    break;
                case 2:
                    g.drawImage(reverseY(tiles.getTile(SPR+(tile*0x10))),
                    (i%2)*8,(i/2)*8,null);
                    break;
                default:
                    g.drawImage(reverseX(reverseY(tiles.getTile(SPR+(tile*0x10)))),
                    (i%2)*8,(i/2)*8,null);
                    break;
            }
        }
    }
    
    private BufferedImage drawScreenFromAr(int scr){
        //draws screen based on Z4Screen objects
        boolean bak = isDX;
        // Clearing isDX makes drawTile take the default path for every tile; the saved value is
        // restored before returning.
        isDX = false;
        BufferedImage bi = new BufferedImage(0xa0,0x80,BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        int set = toUS(rom[SETDEF+(((scr%0x10)+0x10*(scr/0x20))/2)]);
        for (int y = 0; y < 0x8; y++){
            for (int x = 0; x < 0xa; x++){
                // getScreenData is indexed [row][column], 8 rows of 10 tile numbers.
                g.drawImage(drawTile(scr,screens[correctScreen(scr)].getScreenData()[y][x],set),x*0x10,y*0x10,null);
            }
        }
        g.dispose();
        isDX = bak;
        return bi;
    }
    
        /**
         * Callers pass bytes widened to int, so -1 becomes 0xff and 0x7f stays 0x7f.
         */
        private int toUS(int i){
        //unsigns java bytes
        if (i < 0)
            return i + 0x100;
        return i;
    }
    
        public BufferedImage enlarge(BufferedImage image, int scale) {
        //scales the input image (warning: not efficient)  
        int w = scale * image.getWidth();
        int h = scale * image.getHeight();
        BufferedImage enlargedImage = new BufferedImage(w, h, image.getType());

        for (int y = 0; y < h; y++) {
            for(int x = 0; x < w; x++) {
                // Nearest-neighbour copy: with scale 2 a 160x128 image becomes 320x256, and each
                // source pixel fills a 2x2 block.
                enlargedImage.setRGB(x, y, image.getRGB(x / scale, y / scale));
            }
        }
        return enlargedImage;
    }
    
        public BufferedImage reverseX(BufferedImage image) {          
        //reverses images horizontally    
        int h = image.getHeight();
        int w = image.getWidth();
        BufferedImage reversedImage = new BufferedImage(w, h, image.getType());

        for (int y = 0; y < h; y++) {
            for(int x = 0; x < w; x++) {
                // w-x-1 maps column 0 to w-1 and w-1 to 0.
                reversedImage.setRGB(w-x-1, y, image.getRGB(x, y));
            }
        }
        return reversedImage;
    }
        

        public BufferedImage reverseY(BufferedImage image) {           
        //reverses images vertically   
        int h = image.getHeight();
        int w = image.getWidth();
        BufferedImage reversedImage = new BufferedImage(w, h, image.getType());

        for (int y = 0; y < h; y++) {
            for(int x = 0; x < w; x++) {
                reversedImage.setRGB(x, h-y-1, image.getRGB(x, y));
            }
        }
        return reversedImage;
    }
        
        public BufferedImage highlightTile(BufferedImage image, int x, int y){
        //highlights a tile at the input location...
        // x and y are in unscaled screen pixels, while drawing happens on the 2x image. Values up
        // to 0xa0 and 0x80 are accepted.
        if (x > 0xa0 || y > 0x80 || x < 0 || y < 0)
            return null;
        for (int i = 0; i < 0x10; i++){
            try{
                image.setRGB(x*2+i, y*2-2, Color.red.getRGB());
                image.setRGB(x*2+i, y*2-1, Color.red.getRGB());}
            catch (Exception e){}
            try{
                image.setRGB(x*2-i-1, y*2-2, Color.red.getRGB());
                image.setRGB(x*2-i-1, y*2-1, Color.red.getRGB());}
            catch (Exception e){}
            try{
                image.setRGB(x*2+i, y*2-31, Color.red.getRGB());
                image.setRGB(x*2+i, y*2-32, Color.red.getRGB());}
            catch (Exception e){}
            try{
                image.setRGB(x*2-i-1, y*2-31, Color.red.getRGB());
                image.setRGB(x*2-i-1, y*2-32, Color.red.getRGB());}
            catch (Exception e){}
        }
        // j runs from 1 to 30, filling the side lines between the top rows (y*2-31, y*2-32) and
        // the bottom rows (y*2-1, y*2-2).
        for (int j = 1; j < 0x1f; j++){
            try{
                image.setRGB(x*2-16+1, y*2-j, Color.red.getRGB());
                image.setRGB(x*2-16, y*2-j, Color.red.getRGB());}
            catch (Exception e){}
            try{
                image.setRGB(x*2+15, y*2-j, Color.red.getRGB());
                image.setRGB(x*2+14, y*2-j, Color.red.getRGB());}
            catch (Exception e){}
        }
        return image;
    }   
        
        /**
         * Returns the stored Z4Screen itself, so changes to it show up in later renders.
         */
        public Z4Screen getScreenRef(int scn){
            return screens[correctScreen(scn)];
        }
}
