/*
 * Adds no state or behaviour of its own: the constructor passes name and value straight to the
 * parent row, so both row kinds share the same fields.
 */
package zenlara.com.sacsffmpeg;

/**
 * One name and value row of the card detail list, shaped as the card holder detail rows.
 */
public class CardDetailListItem extends CardHolderDetailListItem {
    public CardDetailListItem(String name, String value) {
        super(name, value);
    }
}
