package zenlara.com.sacsffmpeg;

/**
 * One name and value row of the card detail list.
 */
public class CardDetailListItem {
    String name;
    String value;

    public CardDetailListItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
