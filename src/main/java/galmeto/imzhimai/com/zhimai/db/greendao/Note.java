/*
 * Holds one note row for NoteDao. id is the table key and is left null on a new note so that
 * inserting it lets the database assign one; text may be null.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

/**
 * One local note text.
 */
public class Note {

    private Long id;
    private String text;

    public Note() {
    }

    public Note(Long id) {
        this.id = id;
    }

    public Note(Long id, String text) {
        this.id = id;
        this.text = text;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
