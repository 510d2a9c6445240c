package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class ProposalInfo implements Serializable {

    private String create_time;
    private String content;
    private String reply_content;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }
}
