/*
 * Maps one push message to a row of TB_MESSAGE through ORMLite. The package-private constructor
 * serves ORMLite when it loads rows, and the public one builds a message to be saved. seen and
 * live default to false through their column definitions.
 */
package com.lorredex.navad.data.model.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A push message kept for the messages tab, stored in TB_MESSAGE. type "4" opens action as a link;
 * other types run action as an in-app action code. createdAt is in milliseconds.
 */
@DatabaseTable(tableName = "TB_MESSAGE")
public class Message {

    /**
     * generatedId makes the database assign the key on insert, and ORMLite writes it back into
     * this field.
     */
    @DatabaseField(generatedId = true)
    private int messageId;
    @DatabaseField
    private long createdAt;
    @DatabaseField
    private String type;
    @DatabaseField
    private String imgUrl;
    @DatabaseField
    private String imgLink;
    @DatabaseField
    private String text;
    @DatabaseField
    private String title;
    @DatabaseField
    private String action;
    @DatabaseField
    private String actionLabel;
    /**
     * defaultValue "0" gives a false value to rows inserted without this column.
     */
    @DatabaseField(defaultValue = "0")
    private boolean seen;
    @DatabaseField(defaultValue = "0")
    private boolean live;

    /**
     * ORMLite builds each row it reads through this constructor and then fills the annotated
     * fields.
     */
    Message() {
    }

    /**
     * The argument order puts live before seen, which is the reverse of the field order, and
     * createdAt comes last in milliseconds.
     */
    public Message(int messageId, String type, String imgUrl, String imgLink, String text, String title,
                   String action, String actionLabel, boolean live, boolean seen, long createdAt) {
        this.messageId = messageId;
        this.type = type;
        this.imgUrl = imgUrl;
        this.imgLink = imgLink;
        this.text = text;
        this.title = title;
        this.action = action;
        this.actionLabel = actionLabel;
        this.live = live;
        this.seen = seen;
        this.createdAt = createdAt;
    }

    public int getMessageId() {
        return messageId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgLink() {
        return imgLink;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    /**
     * The only setter, so action is the one field a caller can change after construction.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public boolean isLive() {
        return live;
    }
}
