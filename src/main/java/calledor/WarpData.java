/*
 * Holds five integers for a warp (type, map, screen, x and y), each starting at zero, written
 * through setters and read through getters.
 */
package calledor;

public class WarpData
{
    private int warpType = 0x00;
    private int map, screen = 0x00, x, y;

    public WarpData()
    {
        map = 0x00;
        x = 0x00;
        y = 0x00;
    }
    public void setWarpType(int i)
    {
        warpType = i;
    }
    public void setMap(int i)
    {
        map = i;
    }

    public void setScreen(int i)
    {
        screen = i;
    }

    public void setX(int i)
    {
        x = i;
    }
    public void setY(int i)
    {
        y = i;
    }

    @Override
    public String toString()
    {
        return warpType+" "+map+" "+screen+" "+x+" "+y;
    }
    
    public int getWarpType()
    {
        return warpType;
    }
    
    public int getMap()
    {
        return map;
    }

    public int getScreen()
    {
        return screen;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
}
