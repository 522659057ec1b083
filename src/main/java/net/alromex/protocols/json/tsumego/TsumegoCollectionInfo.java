/*
 * Holds the descriptive fields of one tsumego collection as a plain mutable bean. These are
 * identifiers, version, product, texts, category, problem count and three randomization flags,
 * each read and written through its own accessor pair. clone() makes copies.
 */
package net.alromex.protocols.json.tsumego;

import net.alromex.util.NoObfuscation;

/**
 * Implements Cloneable so that super.clone() in clone() succeeds. Every field is a primitive or a
 * String, so the field-by-field copy shares no mutable state.
 */
public class TsumegoCollectionInfo implements Cloneable, NoObfuscation
{
    private String id;
    /**
     * Like the other int fields, this stays 0 until its setter is called.
     */
    private int version;
    private String prod;
    private String title;
    private String desc;
    private String longInfo;
    private int internal_id;
    private int category;
    private int tsumegoCount;
    /**
     * The three random flags are independent booleans that default to false, and nothing in this
     * class links them.
     */
    private boolean randomColor;
    private boolean randomColorTextEdit;
    private boolean randomRotation;

    
    public String     getId()                { return id;                 }
    public void       setId(String pId)        { id = pId;            }
    
    public int     getVersion()                { return version;                 }
    public void       setVersion(int version)        { this.version = version;            }
    
    public String     getProd()           { return prod;               }
    public void       setProd(String pProd)    { prod = pProd;       }
    
    public String     getTitle()          { return title;              }
    public void       setTitle(String pTitle)  { title = pTitle;     }
    
    public String     getDesc()          { return desc;              }
    public void       setDesc(String pDesc)  { desc = pDesc;     }

    public String     getLongInfo()            { return longInfo;               }
    public void       setLongInfo(String info) { longInfo = info;             }


    public int     getCategory()            { return category;               }
    
    public void       setCategory(int category) { this.category = category;             }
    
    public int     getInternalId()            { return internal_id;               }
    
    public void       setInternalId(int internal_id) { this.internal_id = internal_id;             }

    public int     getTsumegoCount()                { return tsumegoCount;               }
    
    public void       setTsumegoCount(int count) { tsumegoCount = count;             }

    public boolean    isRandomColor()            { return randomColor; }
    public void       setRandomColor(boolean random)
                                                 { this.randomColor = random; }

    public boolean    isRandomColorTextEdit()            { return randomColorTextEdit; }
    public void       setRandomColorTextEdit(boolean randomColorTextEdit)
                                                 { this.randomColorTextEdit = randomColorTextEdit; }

    public boolean    isRandomRotation()            { return randomRotation; }
    public void       setRandomRotation(boolean randomRotation)
                                                 { this.randomRotation = randomRotation; }

    
    //-------------------------------------------------------------------------
    // Basis methods
    //-------------------------------------------------------------------------
    
    public String toString()
    {
        // Includes only id, prod, title and desc, leaving version, counts, category and flags out
        // of the text.
        return "SubscriptionInfo[id=" + id + 
               ",prod=" + prod + 
               ",title=" + title + 
               ",desc=" + desc + "]";
    }

    /**
     * Returns the field-by-field copy made by Object.clone. Since the class implements Cloneable,
     * the catch branch that returns null is not reached in practice.
     */
    public TsumegoCollectionInfo clone()        // JCLEAN_IGNORE
    {
        try
        {
            return (TsumegoCollectionInfo) super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            return null;
        }
    }
}
