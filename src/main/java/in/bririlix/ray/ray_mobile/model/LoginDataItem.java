/*
 * Holds a Boolean first_time_login plus an int array question_ids and a String array questions.
 * Getters and setters pass the array references straight through without copying, so changes made
 * through a returned array are seen by this object.
 */
package in.bririlix.ray.ray_mobile.model;

public class LoginDataItem {
    private Boolean first_time_login;
    private int[] question_ids;
    private String[] questions;

    public Boolean getFirst_time_login() {
        return first_time_login;
    }

    public void setFirst_time_login(Boolean first_time_login) {
        this.first_time_login = first_time_login;
    }

    public int[] getQuestion_ids() {
        return question_ids;
    }

    public void setQuestion_ids(int[] question_ids) {
        this.question_ids = question_ids;
    }

    public String[] getQuestions() {
        return questions;
    }

    public void setQuestions(String[] questions) {
        this.questions = questions;
    }
}
