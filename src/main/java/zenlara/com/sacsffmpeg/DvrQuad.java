/*
 * Pages through a set of channels for a multi-tile view. A layout mode sets how many tiles fill
 * one page (1, 2, 4, 8 or 16), and maxCh and maxQuadMode bound which modes and pages exist.
 * Callers cycle modes and pages with the next/prev methods. They then turn a page and tile
 * position into a channel with getPosToCh, or a channel back into its page with getChToPage.
 * setMaxCh should run before paging so that page counts and the top mode match the channel count.
 */
package zenlara.com.sacsffmpeg;

public class DvrQuad {
    public final static int QUAD_MODE_1 = 0;
    public final static int QUAD_MODE_2 = 1;
    public final static int QUAD_MODE_4 = 2;
    public final static int QUAD_MODE_8 = 3;
    public final static int QUAD_MODE_16 = 4;
    public final static int QUAD_MODE_NONE = 5;

    /**
     * Channel count used to size the page counts; setMaxCh also chooses the largest allowed mode
     * from it.
     */
    private int maxCh = 16;
    int maxQuadMode = QUAD_MODE_16;

    /**
     * Steps to the next lower mode constant and wraps from QUAD_MODE_1 up to maxQuadMode; with the
     * default maxQuadMode, 0 becomes 4.
     */
    public int nextQuadMode(int Mode) {
        Mode--;
        if (Mode < 0)
            Mode = maxQuadMode;

        return Mode;
    }

    /**
     * Reverses nextQuadMode: steps up and wraps past maxQuadMode back to QUAD_MODE_1.
     */
    public int prevQuadMode(int Mode) {
        Mode++;
        if (Mode > maxQuadMode)
            Mode = QUAD_MODE_1;

        return Mode;
    }

    public int nextQuadPage(int Mode, int Page) {
        Page++;
        // QUAD_MODE_16 and any unlisted mode keep one page, so the page always wraps back to 0.
        int numPage = 1;
        switch (Mode) {
            case QUAD_MODE_1:
                numPage = maxCh;
                break;
            case QUAD_MODE_2:
                // Ceiling division by tiles per page: 16 channels in QUAD_MODE_4 give (16+3)/4 = 4
                // pages, so page 3 advances to 4 and wraps to 0.
                numPage = (maxCh + 1) / 2;
                break;
            case QUAD_MODE_4:
                numPage = (maxCh + 3) / 4;
                break;
            case QUAD_MODE_8:
                numPage = (maxCh + 7) / 8;
                break;
            case QUAD_MODE_16:
                break;
        }

        if (Page >= numPage)
            Page = 0;

        return Page;
    }

    public int prevQuadPage(int Mode, int Page) {
        Page--;
        int numPage = 1;
        switch (Mode) {
            case QUAD_MODE_1:
                numPage = maxCh;
                break;
            case QUAD_MODE_2:
                numPage = (maxCh + 1) / 2;
                break;
            case QUAD_MODE_4:
                numPage = (maxCh + 3) / 4;
                break;
            case QUAD_MODE_8:
                numPage = (maxCh + 7) / 8;
                break;
            case QUAD_MODE_16:
                break;
        }

        // Wraps below zero to the last page; for example, 8 channels in QUAD_MODE_2 give 4 pages,
        // so page 0 steps back to 3.
        if (Page < 0)
            Page = numPage - 1;

        return Page;
    }

    public void setMaxCh(int Max) {
        maxCh = Max;
        // Any count other than 1, 4, 8, 9 or 16 leaves maxQuadMode unchanged, and 9 maps to
        // QUAD_MODE_16 because no 9-tile mode constant exists.
        switch (Max) {
            case 1:
                maxQuadMode = QUAD_MODE_1;
                break;
            case 4:
                maxQuadMode = QUAD_MODE_4;
                break;
            case 8:
                maxQuadMode = QUAD_MODE_8;
                break;
            case 9:
                maxQuadMode = QUAD_MODE_16;
                break;
            case 16:
                maxQuadMode = QUAD_MODE_16;
                break;
        }
    }

    public int getMaxCh() {
        return maxCh;
    }

    /**
     * Integer division by tiles per page with 0-based channels: channel 5 in QUAD_MODE_4 lands on
     * page 1, and unknown modes give page 0.
     */
    public int getChToPage(int Mode, int Ch) {
        switch (Mode) {
            case QUAD_MODE_1:
                break;
            case QUAD_MODE_2:
                Ch /= 2;
                break;
            case QUAD_MODE_4:
                Ch /= 4;
                break;
            case QUAD_MODE_8:
                Ch /= 8;
                break;
            case QUAD_MODE_16:
                Ch /= 16;
                break;
            default:
                Ch = 0;
                break;
        }
        return Ch;
    }

    /**
     * Returns the page times tiles per page plus the tile position. In QUAD_MODE_16 the paging
     * methods keep the page at 0, so the result is just Pos, and unknown modes give 0.
     */
    public int getPosToCh(int Mode, int Page, int Pos) {
        switch (Mode) {
            case QUAD_MODE_1:
                Pos = Page + Pos;
                break;
            case QUAD_MODE_2:
                Pos = Page * 2 + Pos;
                break;
            case QUAD_MODE_4:
                Pos = Page * 4 + Pos;
                break;
            case QUAD_MODE_8:
                Pos = Page * 8 + Pos;
                break;
            case QUAD_MODE_16:
                Pos = Page * 1 + Pos;
                break;
            default:
                Pos = 0;
                break;
        }
        return Pos;

    }
}
