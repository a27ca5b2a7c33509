/*
 * Pairs an answer string with an int index, which defaults to 0 when not set; nothing checks the
 * index against a question list.
 */
package in.bririlix.ray.ray_mobile.model;

public class Set2FAItem {

    private String answer;
    private int index;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
