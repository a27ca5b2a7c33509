/*
 * Bundles a login id with question ids and answers for an authentication step, as a mutable bean.
 */
package in.bririlix.ray.ray_mobile.model;

public class LoginAuthParam {

    private String login_id;
    /**
     * Both arrays are stored and returned by reference, and nothing ties their lengths together.
     */
    private int[] question_ids;
    private String[] answers;

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public int[] getQuestion_ids() {
        return question_ids;
    }

    public void setQuestion_ids(int[] question_ids) {
        this.question_ids = question_ids;
    }

    public String[] getAnswers() {
        return answers;
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }
}
