/*
 * Records, for up to three years, which days of each month are marked, as one bitmask per month.
 * addDate finds the slot for a year or claims the first free one (year 0), and getMonthMsk reads
 * the mask back. clearDate empties every slot, and quit releases the arrays, after which the
 * object must not be used.
 */
package zenlara.com.sacsffmpeg;

import java.util.Arrays;

public class ManagerCalendarData {
    private final int DATE_COUNT = 3;
    /**
     * Slots are claimed in order, so any free slot comes after all the used ones and a matching
     * year is found before a free slot.
     */
    SrcCalDate srcDate[] = new SrcCalDate[DATE_COUNT];

    public class SrcCalDate {
        private final int CAL_MAX_MONTH = 12;	// 월 구분자 갯수
        int year;				// 년
        long month[];			// 월(일 구분)

        public SrcCalDate() {
            year = 0;
            month = new long[CAL_MAX_MONTH];
            Arrays.fill(month, 0);
        }

        public void quit() {
            month = null;
        }

        public void dateClear() {
            year = 0;
            Arrays.fill(month, 0);
        }
        public void setYear(int _year) {
            year = _year;
        }
        public int getYear() {
            return year;
        }
        public void addDate(int _month, int _day) {
            long date;
            // Day d sets bit d-1, so day 1 gives 1 and day 5 gives 1 << 4 = 16; OR-ing the bit in
            // makes marking a day twice harmless.
            date = (long)(1 << (_day - 1));
            month[_month - 1] |= date;
        }
        public long getMonthMask(int _month) {
            return month[_month - 1];
        }
    }
    public ManagerCalendarData() {
        for(int i = 0; i < DATE_COUNT; i++) {
            srcDate[i] = new SrcCalDate();
        }
    }
    public void quit() {
        for(int i = 0; i < DATE_COUNT; i++) {
            srcDate[i].quit();
        }
        srcDate = null;
    }
    public void clearDate() {
        for(int i = 0; i < DATE_COUNT; i++) {
            srcDate[i].dateClear();
        }
    }
    /**
     * Returns false and stores nothing when all three slots already hold other years.
     */
    public boolean addDate(int _year, int _month, int _day) {
        boolean ret = false;
        for(int i = 0; i < DATE_COUNT; i++) {
            int year = srcDate[i].getYear();
            if(year == _year) {
                srcDate[i].addDate(_month, _day);
                ret = true;
                break;

            } else if(year == 0) {
                srcDate[i].setYear(_year);
                srcDate[i].addDate(_month, _day);
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns 0, the same as a month with no marked days, when no slot holds the year.
     */
    public long getMonthMsk(int _year, int _month) {
        long ret = 0;
        for(int i = 0; i < DATE_COUNT; i++) {
            if(srcDate[i].getYear() == _year) {
                ret = srcDate[i].getMonthMask(_month);
                break;
            }
        }
        return ret;
    }
}
