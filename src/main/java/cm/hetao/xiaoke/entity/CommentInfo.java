/*
 * Data for one comment: author name, grade, text and creation time, with plain accessors.
 * CommentAdapter reads all four.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class CommentInfo implements Serializable {

    private String name;
    /**
     * A nullable Float; CommentAdapter shows a null grade as zero stars.
     */
    private Float grade;
    private String content;
    private String create_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getGrade() {
        return grade;
    }

    public void setGrade(Float grade) {
        this.grade = grade;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
