package galmeto.imzhimai.com.zhimai.bean;

/**
 * One emoji face: its drawable id, the text it stands for and the drawable name.
 */
public class EmojiChatEmoji {

    private int id;
    private String character;
    private String faceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }
}
