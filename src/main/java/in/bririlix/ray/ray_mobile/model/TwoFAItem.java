/*
 * Holds one two-factor question with its index and id as a serializable bean whose accessors read
 * or overwrite those three fields.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class TwoFAItem implements Serializable {

    /**
     * QUESTION starts as "" while INDEX and ID default to 0, so an unset item cannot be told apart
     * from one whose index and id were set to zero.
     */
    private String QUESTION="";
    private int INDEX;
    private int ID;

    /**
     * The constructor is empty, so the fields keep their declared defaults.
     */
    public TwoFAItem()
    {

    }

    public String getQuestion()
    {
        return QUESTION;
    }

    public void setQuestion(String question_)
    {
        QUESTION=question_;
    }




    public int getIndex()
    {
        return INDEX;
    }

    public void setIndex(int index_)
    {
        INDEX=index_;
    }


    public int getId()
    {
        return ID;
    }

    public void setId(int id_)
    {
        ID=id_;
    }





}
