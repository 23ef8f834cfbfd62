/*
 * Holds one name and value pair in package-visible fields that other code reads directly, since
 * there are no getters.
 */
package zenlara.com.sacsffmpeg;

/**
 * One name and value row of the card holder detail list.
 */
public class CardHolderDetailListItem {
    String name;
    String value;

    public CardHolderDetailListItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
