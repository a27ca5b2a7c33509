/*
 * Pairs a login id with a list of Set2FAItem entries, and unlike the other models here it does not
 * implement Serializable.
 */
package in.bririlix.ray.ray_mobile.model;

import java.util.ArrayList;

public class Set2FADataItem {

   private String login_id;
   /**
    * This list is null until set. The getter hands back the same list object, so changes a caller
    * makes to it show here.
    */
   private ArrayList<Set2FAItem> question_and_answers;


    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }


    public ArrayList<Set2FAItem> getQuestion_and_answers() {
        return question_and_answers;
    }

    public void setQuestion_and_answers(ArrayList<Set2FAItem> question_and_answers) {
        this.question_and_answers = question_and_answers;
    }






}
