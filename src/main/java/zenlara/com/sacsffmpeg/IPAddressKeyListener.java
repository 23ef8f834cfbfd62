/*
 * Limits text input to digits and dots, and controls where dots may appear, for IP address fields.
 * getInstance hands out one shared listener. filter first lets NumberKeyListener strip any
 * character not in CHARACTERS, then decides whether a dot in the inserted text may stay.
 * getInputType asks for a numeric keyboard with the decimal flag, so a dot key is offered.
 */
package zenlara.com.sacsffmpeg;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

public class IPAddressKeyListener extends NumberKeyListener {	
	 
    private static final char[] CHARACTERS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };
 
    private char[] mAccepted; 
    private static IPAddressKeyListener sInstance;

    private IPAddressKeyListener() { 
        mAccepted = CHARACTERS;
    }
    
    public static IPAddressKeyListener getInstance() { 
        if (sInstance != null) 
        	return sInstance; 
        else 
        	sInstance = new IPAddressKeyListener(); 
        	
        	return sInstance; 
        }
    
    @Override
    protected char[] getAcceptedChars() { 
        return mAccepted;
    }
 
    @Override
    public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
        // super.filter returns null when every character is accepted, or a copy without the
        // rejected ones. From here on, that copy is the text examined.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
 
        if (out != null) {
            source = out; 
            start = 0;
            end = out.length();
        }
 
        int dlen = dest.length(); 
 
        // dotpos >= 0 means no further dot may be inserted
        int dotpos = -1; 
        int nearpos = -1;
 
        // a dot directly before or after the insertion point
        if (dstart > 0 && dest.charAt(dstart - 1) == '.') {
            // Example: in "10." with the cursor after the dot, nearpos becomes 2, so a second dot
            // is refused and "10.." can't form.
            nearpos = dstart - 1;
        }
 
        if (dend < dlen && dest.charAt(dend) == '.') {
            nearpos = dend;
        }
 
        if (nearpos == -1) {
            int dotcount = 0;
 
            for (int i = 0; i < dstart; i++) { 
                if (dest.charAt(i) == '.') {
                    dotcount++;
                    nearpos = i;
                }
            }
 
            for (int i = dend; i < dlen; i++) {
                if (dest.charAt(i) == '.') {
                    dotcount++;
                    nearpos = i;
                }
            }
 
            // an address holds at most three dots
            if (dotcount >= 3) {
                dotpos = nearpos;
            }
        }
        else {
            dotpos = nearpos;
        }
 
        SpannableStringBuilder delspan = null; 
 
        // Walks the inserted text backwards, so deleting a character never shifts indices still to
        // be visited. The last acceptable dot is kept and sets dotpos, so any earlier dot in the
        // same paste is dropped.
        for (int i = end - 1; i >= start; i--) {
            boolean deletedot = false; 
 
            if (source.charAt(i) == '.') {
                // a leading dot or a dot where none is allowed gets dropped
                if ((i != start || dstart != 0) && dotpos < 0) {
                    dotpos = i;
                }
                else {
                    deletedot = true;
                }
            }
 
            if (deletedot) { 
                // When the insert is one character and that character is a rejected dot, returning
                // the empty string cancels the keystroke.
                if (end == start + 1) { 
                    return ""; 
                } 
 
                if (delspan == null) {
                    delspan = new SpannableStringBuilder(source, start, end); 
                }
 
                // delspan starts at source index start, so i - start maps the source position to
                // its offset in the copy.
                delspan.delete(i - start, i + 1 - start);
            } 
        } 
 
        if (delspan != null) {
            return delspan;
        }
 
        // Returning null tells the editor to keep the source text unchanged.
        if (out != null) 
            return out; 
        else 
            return null; 
    } 
 
    @Override 
    public int getInputType() { 
        return android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL; 
    }
    
}
