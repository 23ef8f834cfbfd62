/*
 * Holds one card holder's profile: a user number, three name parts, an image string, phone, cell
 * and e-mail strings, a cards string, three int values and a facility code. Implementing
 * Serializable lets the whole record go through Java serialization as one object. The constructor
 * takes strcards right after stremail and before the ints, which differs from the field order, so
 * callers must follow the parameter list. Every field except the facility code has both a getter
 * and a setter.
 */
package zenlara.com.sacsffmpeg;

import java.io.Serializable;

public class CardHolderListItem implements Serializable
{
    /**
     * Each field stays exactly as the constructor or a setter passed it in; nothing here checks,
     * trims or converts the values.
     */
    private int iusernum;
    private String strfirstname;
    private String strmiddlename;
    private String strlastname;
    private String struserImg;
    private String strphonenumber;
    private String strcellnumber;
    private String stremail;
    private int iAda;
    private int iExempt;
    private int iThreatLevel;
    private String strcards;
    private int iFacilityCode;

    /**
     * The order is names, image, phone, cell, e-mail, cards, then iAda, iExempt, iThreatLevel and
     * iFacilityCode. Two swapped int arguments would compile silently.
     */
    public CardHolderListItem(int iusernum, String strfirstname, String strmiddlename, String strlastname, String struserImg, String strphonenumber, String strcellnumber, String stremail, String strcards, int iAda, int iExempt, int iThreatLevel, int iFacilityCode)
    {
        this.iusernum           = iusernum;
        this.strfirstname       = strfirstname;
        this.strmiddlename      = strmiddlename;
        this.strlastname        = strlastname;
        this.struserImg         = struserImg;
        this.strcards           = strcards;
        this.strphonenumber     = strphonenumber;
        this.strcellnumber      = strcellnumber;
        this.stremail           = stremail;
        this.iAda               = iAda;
        this.iExempt            = iExempt;
        this.iThreatLevel       = iThreatLevel;
        this.iFacilityCode      = iFacilityCode;
    }

    public int getUserNum()
    {
        return iusernum;
    }

    public String getFirstName()
    {
        return strfirstname;
    }

    public String getMiddleName()
    {
        return strmiddlename;
    }

    public String getLastName()
    {
        return strlastname;
    }

    /**
     * There is no setter for this field, so the facility code stays fixed after construction.
     */
    public int getFacilityCode()
    {
        return iFacilityCode;
    }

    /**
     * Returned as stored; this class never loads or checks what the string refers to.
     */
    public String getUserImg()
    {
        return struserImg;
    }

    /**
     * The cards are one String, not a list, so any splitting is up to the caller.
     */
    public String getCards()
    {
        return strcards;
    }

    public String getPhoneNumber()
    {
        return strphonenumber;
    }
    public String getCellPhoneNumber()
    {
        return strcellnumber;
    }
    public String getEmail()
    {
        return stremail;
    }
    /**
     * iAda, iExempt and iThreatLevel are plain ints; no range is enforced here.
     */
    public int getAda()
    {
        return iAda;
    }
    public int getExempt()
    {
        return iExempt;
    }
    public int getThreatLevel()
    {
        return iThreatLevel;
    }

    /**
     * The setters overwrite without checks, so null strings are accepted.
     */
    public void setUserNum(int iusernum)
    {
        this.iusernum = iusernum;
    }
    public void setFirstName(String strfirstname)
    {
        this.strfirstname = strfirstname;
    }
    public void setMiddleName(String strmiddlename)
    {
        this.strmiddlename = strmiddlename;
    }
    public void setLastName(String strlastname)
    {
        this.strlastname = strlastname;
    }

    public void setPhoneNumber(String strphonenumber)
    {
        this.strphonenumber = strphonenumber;
    }
    public void setCellPhoneNumber(String strcellnumber)
    {
        this.strcellnumber = strcellnumber;
    }
    public void setEmail(String stremail)
    {
        this.stremail = stremail;
    }
    public void setAda(int iAda)
    {
        this.iAda = iAda;
    }
    public void setExempt(int iExempt)
    {
        this.iExempt = iExempt;
    }
    public void setThreatLevel(int iThreatLevel)
    {
        this.iThreatLevel = iThreatLevel;
    }

    public void setUserImg(String struserImg)
    {
        this.struserImg = struserImg;
    }
    public void setCards(String strcards)
    {
        this.strcards = strcards;
    }
}
