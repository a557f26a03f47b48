/*
 * Displays screens stored in a ROM image as 320 by 256 pixel pictures in a Swing window, one
 * screen at a time. openFile asks for a file, fills the static rom array and the tile reader, and
 * picks one of two offset tables by the file extension; createScreensArray then parses the screen
 * records for both maps into Z4Screen arrays. drawScreenFromAr looks up the tile set numbers for a
 * screen and its submap, then draws each of the 10 by 8 cells through drawTile and drawSmallTile,
 * which pick a tile source by the tile number's range. Buttons step the screen index, print the
 * parsed data or redraw; rom and tiles are static and shared by every instance.
 */
package calledor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class Z4UWScreenViewer extends JFrame {
    /**
     * Set to null at the start of each openFile call and assigned only when a file is approved, so
     * the constructor reads null as nothing chosen.
     */
    private static Z4TileReaderOld tiles;
    /**
     * Every offset in this class indexes into this array; it is static, so a new viewer overwrites
     * the data of an earlier one.
     */
    private static byte [] rom = new byte[1048576];
    private JButton left,right,bExit,bView,bCode;
    private JLabel lImage;
    private JPanel main,buttonPanel;
    private JTextField tName;	
    /**
     * Filled by createScreensArray and indexed by screen number; some indices hold the same object
     * as an earlier screen.
     */
    private Z4Screen[] UW1screens = new Z4Screen[256];
    private Z4Screen[] UW2screens = new Z4Screen[255];
    /**
     * at is the screen shown, map selects UW2screens when 2 and UW1screens otherwise, and submap
     * indexes the floor, wall and block set tables.
     */
    private int at,map,submap;
    private boolean isDX;
    /**
     * Refreshed by drawScreenFromAr before each draw and read by drawSmallTile, so they hold only
     * for the screen being drawn.
     */
    private int fSet,sSet,wSet,bSet;
    /**
     * Maps a screen's getAnim() value to an animated tile bank; anim 7 gives bank 3, so its tiles
     * start at ANIM+768.
     */
    private int [] animAr = {0,0,1,2,3,4,5,3,6,7,8,0,9,11,12,10,13};
    /**
     * The DEF values are offsets of byte tables looked up per screen or per submap, with NORMDEF
     * holding four tile numbers per cell value; the others are base offsets passed, with added
     * terms, to tiles.getTile.
     */
    private int UW1SPECDEF;
    private int UW2SPECDEF;
    private int FLOORDEF;
    private int WALLDEF;
    private int NORMDEF;
    private int BLOCKDEF;
    private int SPEC;
    private int FLOOR;
    private int WALL;
    private int ANIM;
    private int NORM;
    private int BLOCK;

    /**
     * m, sm and s become map, submap and the first screen. Order matters: setVariables needs isDX
     * from openFile, initComponents needs map and at for the button states, and both screen arrays
     * must exist before drawScreen reads them.
     */
    public Z4UWScreenViewer(int m,int sm, int s){
        openFile();
        if(tiles==null){
            // Nothing was opened, so there is nothing to show.
            return;
        }
        setVariables();
        map = m;
        submap=sm;
        at=s;
        this.initComponents();
        tName.setText(Integer.toHexString(at));
        createScreensArray(1);
        createScreensArray(2);
        drawScreen(s);
    }
    //Initialize variables
    private void setVariables(){
        // isDX is set in openFile; the two branches fill the same offsets, one set for .gbc files
        // and one for all other files.
        if(isDX){
            UW1SPECDEF = 536243;
            UW2SPECDEF=536499;
            FLOORDEF = 525705;
            WALLDEF=525737;
            NORMDEF=132016;
            BLOCKDEF=525770;
            SPEC = 741376;
            FLOOR = 720640;
            WALL = 720384;
            ANIM = 731648;
            NORM = 736768;
            BLOCK = 798976;
        }else{
            UW1SPECDEF = 131136;
            UW2SPECDEF=131392;
            FLOORDEF = 32612;
            WALLDEF=32644;
            NORMDEF=134496;
            BLOCKDEF=32676;
            SPEC = 217088;
            FLOOR = 196352;
            WALL = 196096;
            ANIM = 207360;
            NORM = 212480;
            BLOCK = 274688;
        }
    }
    // Loop through screen array and create the Z4Screen objects
    private void createScreensArray(int m){
        // Records lie back to back from a fixed start per map; each has two header bytes for the
        // Z4Screen constructor, then entries whose first byte sets their length: 128–143 or
        // 192–207 take 3 bytes, 224–238 take 5 and go to setWarp, others take 2, and 254 ends the
        // record.
        int place;
        if(m==1){
            place = 164352;
        }else{
            place = 180736;
        }
        Z4Screen[] screens = new Z4Screen[256];
        // Runs 256 times for map 1 and 255 for map 2; the loop's place++ steps past the 254 that
        // ended the previous record.
        for(int i =0; i<257-m;i++,place++){
            if(m==1){
                switch(i){
                    // These indices get no record of their own and reuse the previous screen
                    // object.
                    case 127: case 238:
                        System.out.println("Reading screen "+i+"   (n/a)");
                        screens[i]=screens[i-1];
                        break;
                    // Screen 245 jumps over one whole record using the same length rules, so the
                    // record after it becomes screen 245.
                    case 245:
                        place = place+2;
                        int look = toUS(rom[place]);
                        while(look!=254){
                            if((look>127&&look<144)||(look>191&&look<208)){
                                place=place+3;
                            }else if(look>223&&look<239){
                                place=place+5;
                            }else{
                                place=place+2;
                            }
                            look = toUS(rom[place]);
                        }
                        break;
                }
                if(screens[i]!=null){
                    // Cancels the loop's place++ so a reused screen consumes no byte.
                    place--;
                    continue;
                }
            }
            if(m==2){
                switch(i){
                    case 1: case 52: case 55: case 109: case 110: case 111: case 120: case 121: case 122:case 159:
                        System.out.println("Reading screen "+i+"   (n/a)");
                        screens[i]=screens[i-1];
                        break;
                    case 118:
                        System.out.println("Reading screen "+i+"   (n/a)");
                        // Screen 118 shares the object of screen 112.
                        screens[i]=screens[i-6];
                        break;
                }
                if(screens[i]!=null){
                    place--;
                    continue;
                }
            }
            // Steps over an extra 254 so the header is read from the next byte.
            if(toUS(rom[place]) == 254){
                place++;
            }
            System.out.println("Reading screen "+i+"   "+place);
            screens[i] = new Z4Screen(rom[place],rom[place+1],Z4Screen.UW);
            // The record's start offset is what the View Array button prints.
            screens[i].setStart(place);
            place=place+2;
            int look = toUS(rom[place]);
            while(look != 254){
                if((look>127&&look<144)||(look>191&&look<208)){
                    screens[i].build(rom[place],rom[place+1],rom[place+2]);
                    place=place+3;
                }else if(look>223&&look<239){
                    screens[i].setWarp(rom[place],rom[place+1],rom[place+2],rom[place+3],rom[place+4]);
                    place=place+5;
                }else{
                    screens[i].build(rom[place],rom[place+1]);  
                    place=place+2;
                }
                look = toUS(rom[place]);
            }
        }
        if(m==1){
            UW1screens = screens;
        }else{
            UW2screens = screens;
        }
    }
    private void printScreenAr(int j){
        // Prints the 8 rows of cell data of screen j from the current map's array.
        for(int i=0;i<8;i++){
            if(map==2){
                System.out.println(Arrays.toString(UW2screens[j].getScreenData()[i]));
            }else{
                System.out.println(Arrays.toString(UW1screens[j].getScreenData()[i]));
            }
        }
    }
    private void initComponents()    {
        //Shows the number of the image currently displayed
        tName = new JTextField("0");
        tName.setPreferredSize(new Dimension(40,20));
        tName.setEnabled(false);
        //Left button
        left = new JButton("<");
        // Screen 0 is the first one, so left starts disabled there.
        if(at == 0)left.setEnabled(false);
        left.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                lastImage();
            }
        }
        );
        //Right button
        right = new JButton(">");
        // 255 is the last index, 254 on map 2, so there is nothing to the right.
        if(at==(map==2?254:255))right.setEnabled(false);
        right.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                nextImage();
            }
        }
        );
        bView = new JButton("View Array"); 
        if(at==0)left.setEnabled(false);
        bView.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                if(map==2){
                    System.out.println(UW2screens[at].getStart());
                }else{
                    System.out.println(UW1screens[at].getStart());
                }
                printScreenAr(at);
            }
        }
        );
        bCode = new JButton("Code Build"); 
        if(at==0)left.setEnabled(false);
        bCode.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                drawScreenFromAr(at);
            }
        }
        );
        //Button panel
        buttonPanel = new JPanel();
        buttonPanel.add(left);
        buttonPanel.add(bView);
        buttonPanel.add(bCode);
        buttonPanel.add(right);
        //Exit button
        bExit = new JButton("Exit");
        bExit.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                // Ends the whole program, not only this window.
                System.exit(0);
            }
        }
        );
        //Main panel containing all items
        lImage = new JLabel();
        // Rows from top: screen image, hex screen number, navigation buttons, exit button.
        main = new JPanel(new GridBagLayout());
        main.setPreferredSize(new Dimension(500, 500));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10,10,10,10);
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 0;
        main.add(lImage,c);
        c.insets = new Insets(0,10,10,10);
        c.gridy = 1;
        main.add(tName, c);        
        c.gridy = 2;
        main.add(buttonPanel, c);    
        c.gridy = 3;
        main.add(bExit, c);
        //Make frame visible
        add(main,BorderLayout.NORTH);
        pack();
        this.setVisible(true);
    }  
    private void nextImage(){
        // Leaving 254 reaches 255, the last screen (253 and 254 on map 2), so right is disabled before moving.
        if(at==(map==2?253:254))right.setEnabled(false);
        // Leaving screen 0 makes left usable again.
        if(at==0)left.setEnabled(true);
        at++;
        drawScreen(at);
        tName.setText(Integer.toHexString(at));
    }
    private void lastImage(){
        if(at==(map==2?254:255))right.setEnabled(true);
        // Going from 1 to 0 reaches the first screen, so left is disabled.
        if(at==1) left.setEnabled(false);
        at--;
        drawScreen(at);
        tName.setText(Integer.toHexString(at));
    }
    /**
     * Switches map and submap before drawing, so the draw uses the matching screen array and set
     * tables.
     */
    private void drawScreen(int m, int sm,int scr){
        map=m;
        submap=sm;
        drawScreen(scr);
    }
    private void drawScreen(int scr){
        drawScreenFromAr(scr);
    }
    private BufferedImage drawTile(int scr, int spr){
        // Builds one 32 by 32 cell from four 16 by 16 quarters; quarter i goes to x = i%2*16, y =
        // i/2*16, so i = 3 lands at (16, 16).
        BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        switch(spr){
            case 160://Should be horiz flip
            case 161://Should be horiz flip
                if(isDX){ //right half drawn flipped horizontally
                    drawTileHorizFlip(scr,spr,g);
                }else{//displays the whole tile un-flipped
                    for(int i =0;i<4;i++){
                        // Each cell value owns four consecutive bytes at NORMDEF, one tile number
                        // per quarter; value 161 reads NORMDEF+644 to NORMDEF+647.
                        int tile = toUS(rom[NORMDEF+(spr*4)+i]);
                        drawSmallTile(scr,tile,i,g);
                    }}
                break;
            case 207: case 208: case 209: case 210://same fixed tile drawn in all four quarters
                for(int i =0;i<4;i++){
                    // Reads one fixed offset without the tile tables: value 210 gives 198640 and
                    // 207 gives 198592, whatever isDX is.
                    g.drawImage(this.enlarge(tiles.getTile(198640-(16*(210-spr))),2),i%2*16,i/2*16,null);
                }
                break;
            default:
                for(int i =0;i<4;i++){
                    int tile = toUS(rom[NORMDEF+(spr*4)+i]);
                    drawSmallTile(scr, tile, i, g);  
                }
                break;
        }
        g.dispose();
        return bi;
    }
    private void drawSmallTile(int scr,int tile,int i,Graphics g){     
        // The tile number's range picks the source: 0–15 special set, 16–31 floor set, 32–63 wall
        // set, 108–111 animated bank, 240–255 block set, all else NORM. Sets are 256 apart and
        // tiles 16 apart, so tile 20 with fSet 1 reads FLOOR+256+320.
        if(tile<16){
            if(map==2){
                // On screens reporting CS blocks, tiles 4–11 come from the fixed bank at SPEC+3584
                // instead of the screen's special set.
                if(UW2screens[scr].hasCSBlocks()){
                    if(tile>3&&tile<12) {
                        g.drawImage(this.enlarge(tiles.getTile(SPEC+3584+(tile*16)),2),i%2*16,i/2*16,null);
                    }else{
                        g.drawImage(this.enlarge(tiles.getTile(SPEC+(sSet*256)+(tile*16)),2),i%2*16,i/2*16,null);
                    }
                }else{
                    g.drawImage(this.enlarge(tiles.getTile(SPEC+(sSet*256)+(tile*16)),2),i%2*16,i/2*16,null);
                }
            }else{
                if(UW1screens[scr].hasCSBlocks()){
                    if(tile>3&&tile<12) {
                        g.drawImage(this.enlarge(tiles.getTile(SPEC+3584+(tile*16)),2),i%2*16,i/2*16,null);
                    }else{
                        g.drawImage(this.enlarge(tiles.getTile(SPEC+(sSet*256)+(tile*16)),2),i%2*16,i/2*16,null);
                    }
                }else{
                    g.drawImage(this.enlarge(tiles.getTile(SPEC+(sSet*256)+(tile*16)),2),i%2*16,i/2*16,null);
                }
            }
        }else if(tile<32){
            g.drawImage(this.enlarge(tiles.getTile(FLOOR+(fSet*256)+(tile*16)),2),i%2*16,i/2*16,null);
        }else if(tile<64){
            g.drawImage(this.enlarge(tiles.getTile(WALL+(wSet*256)+(tile*16)),2),i%2*16,i/2*16,null);
        }else if(tile>107&&tile<112){//Animated
            if(map!=2){
                // Only tiles 108 to 111 reach here, so tile-108 gives 0 to 3 within the chosen
                // bank.
                g.drawImage(this.enlarge(tiles.getTile(ANIM+(animAr[UW1screens[scr].getAnim()]*256)+((tile-108)*16)),2),i%2*16,i/2*16,null);
            }else{
                g.drawImage(this.enlarge(tiles.getTile(ANIM+(animAr[UW2screens[scr].getAnim()]*256)+((tile-108)*16)),2),i%2*16,i/2*16,null);
            }
        }else if(tile>239){
            g.drawImage(this.enlarge(tiles.getTile(BLOCK+(bSet*256)+(tile*16)),2),i%2*16,i/2*16,null);
        }else{
            g.drawImage(this.enlarge(tiles.getTile(NORM+(tile*16)),2),i%2*16,i/2*16,null);
        }
    }
    //Draws screen directly from array
    private void drawScreenFromAr(int scr){
        // 10 columns and 8 rows of 32-pixel cells give 320 by 256.
        BufferedImage bi = new BufferedImage(320, 256, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        if(map != 2){
            // The special set is chosen per screen, the floor, wall and block sets per submap.
            sSet = toUS(rom[UW1SPECDEF+scr]);
        }else{
            sSet = toUS(rom[UW2SPECDEF+scr]);
        }
        fSet = toUS(rom[FLOORDEF+submap]);
        wSet = toUS(rom[WALLDEF+submap]);
        bSet = toUS(rom[BLOCKDEF+submap]);
        if(map==2){
            for(int y = 0;y<8;y++){
                for(int x=0;x<10;x++){
                    g.drawImage(drawTile(scr,UW2screens[scr].getScreenData()[y][x]),x*32, y*32, null);       
                }
            }
        }else{
            for(int y = 0;y<8;y++){
                for(int x=0;x<10;x++){
                    g.drawImage(drawTile(scr,UW1screens[scr].getScreenData()[y][x]),x*32, y*32, null);
                }
            }
        }
        // Each draw sets a new icon, replacing the previous screen.
        lImage.setIcon(new ImageIcon(bi));
        g.dispose();
    }    
    //casts signed byte values to unsigned byte values given as ints. This is because rom[] is  array of signed bytes!!!
    private int toUS(int i){
        // Byte -1 gives 255; byte 100 stays 100.
        if(i<0){
            return i+256;
        }else{
            return i;
        }
    }
    //Open and read in the 1048576 bytes of data from the file to rom[]  This byte array is used through out.
    private void openFile(){
        tiles = null;
        try {
            JFileChooser fc = new JFileChooser();
            ROMFilter rf = new ROMFilter(".GBC or .GB Files","gb","gbc");
            fc.setFileFilter(rf);
            // Blocks until the user picks a file or cancels.
            int returnVal = fc.showOpenDialog(null);
            // On cancel nothing is read and tiles stays null.
            if(returnVal == JFileChooser.APPROVE_OPTION){
                tiles = new Z4TileReaderOld(fc.getSelectedFile().getPath());
                // The extension check ignores case; a .gbc suffix selects the first offset table
                // in setVariables.
                if(fc.getSelectedFile().getPath().toUpperCase().endsWith(".GBC")){
                    isDX=true;
                }else{
                    isDX=false;
                }
                FileInputStream fis = new FileInputStream(fc.getSelectedFile());             
                fis.read(rom, 0, 1048576);
                fis.close();
            }
        }catch (StringIndexOutOfBoundsException sioobe){
            // Failures show a message dialog instead of propagating to the caller.
            JOptionPane.showMessageDialog(null, "Error reading file!");
        }catch(NullPointerException npe){
            JOptionPane.showMessageDialog(null, "No filename given!: ");
            npe.printStackTrace();
        }catch(FileNotFoundException fnfe){
            JOptionPane.showMessageDialog(null, "File not found!");
        }catch(IOException ioe){
            JOptionPane.showMessageDialog(null, "Horrible Error?!");
        }
    }
    public BufferedImage enlarge(BufferedImage image,int n){
        // Nearest-neighbour scaling: each target pixel copies source (x/n, y/n), so with n = 2
        // pixel (5, 3) comes from (2, 1).
        int w=n*image.getWidth();
        int h=n*image.getHeight();
        BufferedImage enlargedImage = new BufferedImage(w,h,image.getType());
        for(int y=0;y<h;y++){
            for(int x=0;x<w;x++){
                enlargedImage.setRGB(x, y, image.getRGB(x/n, y/n));
            }
        }
        return enlargedImage;
     }
    public BufferedImage reverseX(BufferedImage image){
        int h = image.getHeight();
        int w = image.getWidth();
        BufferedImage reversedImage = new BufferedImage(w,h,image.getType());
        for(int y=0;y<h;y++){
            for(int x=0;x<w;x++){
                // Pixel x moves to w-x-1; with width 8, column 0 becomes column 7.
                reversedImage.setRGB(w-x-1,y, image.getRGB(x, y));
            }
        }
        return reversedImage;
    }
    public class ROMFilter extends FileFilter{
        private String description;
        private String[] types;
        /**
         * Types are compared with the lowercased extension, so they must be given in lowercase.
         */
        public ROMFilter(String descr, String...t){
            description=descr;
            types=t;
        }
        public boolean accept(File f){
            String fileName = f.getName();
            // Names without a dot always pass, so such entries stay visible in the chooser.
            if(!fileName.contains(".")){
                return true;
            }
            // Takes the text after the last dot: game.GBC gives GBC, lowercased to gbc and
            // accepted.
            String type = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
            for(int i=0; i<types.length;i++){
                if(types[i].equals(type.toLowerCase())){
                    return true;
                }
            }
            return false;
        }
        public String getDescription(){
            return description;
        }
    }
    private void drawTileHorizFlip(int scr,int spr, Graphics g){
        for(int i =0;i<4;i++){
            int tile = toUS(rom[NORMDEF+(spr*4)+i]);
            // Odd quarters form the right column; they always read the NORM bank and are mirrored,
            // while left quarters go through drawSmallTile's range selection.
            if(i%2==1){
                g.drawImage(this.enlarge(this.reverseX(tiles.getTile(NORM+(tile*16))),2),i%2*16,i/2*16,null);
            }else{
                drawSmallTile(scr,tile,i,g);
            }
        }
    }
}
