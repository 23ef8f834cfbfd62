/*
 * Holds one card record: card and user numbers, status and type codes, a selection type, format
 * data, facility code, key number, a never-expire flag, activation and expiry date strings, and a
 * per-card access-level array. status and type also serve as indexes into string-array resources,
 * so getStatusText and getTypeText turn them into display text. The class implements Serializable,
 * so the access-level array is written along with the other fields. setAccessLevel stores a copy,
 * while getAccessLevel hands out the stored array itself.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;

import java.io.Serializable;

public class CardListItem implements Serializable
{
    private int   cardnum;
    private int   usernum;
    private int   status;
    private int   type;
    private int   iSelectType;

    private int    aCardNumber;
    private int    aFormatNo;
    private String strFormatName;
    private int    iFacilityCode;
    private int    aKeyNumber;
    private int    aNeverExpire;
    private String strActDate;
    private String strExpDate;
    /**
     * There are 300 entries by default. Java already zero-fills a new int array, so the
     * constructor loop writes zeros that are already there.
     */
    private int [] aCardAccessLevelList = new int[300];

    public CardListItem(int cardnum, int usernum, int status, int type, int aFormatNo, String strFormatName, int iFacilityCode, int aCardNumber, int aKeyNumber, int aNeverExpire, String strActDate, String strExpDate)
    {
        int Index;

        this.cardnum = cardnum;
        this.usernum = usernum;
        this.status = status;
        this.type = type;
        // Not a constructor parameter: every new item starts with selection type 1 until
        // setSelectType changes it.
        iSelectType = 1;

        this.aFormatNo       = aFormatNo;
        this.strFormatName   = strFormatName;
        this.iFacilityCode   = iFacilityCode;
        this.aCardNumber     = aCardNumber;
        this.aKeyNumber      = aKeyNumber;
        this.aNeverExpire    = aNeverExpire;
        this.strActDate      = strActDate;
        this.strExpDate      = strExpDate;

        for(Index = 0; Index < aCardAccessLevelList.length; Index++)
        {
            aCardAccessLevelList[Index] = 0;
        }
    }



    public int getCard()
    {
        return cardnum;
    }
    public void setCard(int cardnum)
    {
        this.cardnum = cardnum;
    }
    public int getUserNum()
    {
        return usernum;
    }
    public void setUserNum(int usernum)
    {
        this.usernum = usernum;
    }
    public int getStatus()
    {
        return status;
    }
    /**
     * status must lie within the bounds of the cardstatus_arrays resource, or this throws
     * ArrayIndexOutOfBoundsException. Example: status 2 returns the third string.
     */
    public String getStatusText(Context c)
    {
        return c.getResources().getStringArray(R.array.cardstatus_arrays)[status];
    }
    public void setStatus(int status)
    {
        this.status = status;
    }
    public int getType()
    {
        return type;
    }
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * The same bounds rule applies to type against cardtype_arrays.
     */
    public String getTypeText(Context c)
    {
        return c.getResources().getStringArray(R.array.cardtype_arrays)[type];
    }

    public int getCardNumber()
    {
        return aCardNumber;
    }
    public void setCardNumber(int aCardNumber)
    {
        this.aCardNumber = aCardNumber;
    }
    public int getFormatNo()
    {
        return aFormatNo;
    }
    public void setFormatNo(int aFormatNo)
    {
        this.aFormatNo = aFormatNo;
    }
    public String getFormatName()
    {
        return strFormatName;
    }
    public void setFormatName(String strFormatName)
    {
        this.strFormatName = strFormatName;
    }
    /**
     * There is no setter for this field, so it keeps its constructor value.
     */
    public int getFacilityCode()
    {
        return iFacilityCode;
    }
    public int getKeyNumber()
    {
        return aKeyNumber;
    }
    public void setKeyNumber(int aKeyNumber)
    {
        this.aKeyNumber = aKeyNumber;
    }
    /**
     * Stored as an int rather than a boolean; this class gives no meaning to specific values.
     */
    public int getNeverExpire()
    {
        return aNeverExpire;
    }
    public void setNeverExpire(int aNeverExpire)
    {
        this.aNeverExpire = aNeverExpire;
    }
    public String getActDate()
    {
        return strActDate;
    }
    public void setActDate(String strActDate)
    {
        this.strActDate = strActDate;
    }
    public String getExpDate()
    {
        return strExpDate;
    }
    public void setExpDate(String strExpDate)
    {
        this.strExpDate = strExpDate;
    }
    /**
     * Returns the live array, so a caller writing into it changes this item directly.
     */
    public int [] getAccessLevel()
    {
        return aCardAccessLevelList;
    }
    /**
     * clone stores a copy, so later changes to the caller's array do not reach this item. The
     * length becomes whatever the caller passed, which may differ from 300, and a null argument
     * throws NullPointerException.
     */
    public void setAccessLevel(int [] aCardAccessLevelList)
    {
        this.aCardAccessLevelList = aCardAccessLevelList.clone();
    }


    public int getSelectType()
    {
        return iSelectType;
    }
    public void setSelectType(int iSelectType)
    {
        this.iSelectType = iSelectType;
    }
}
