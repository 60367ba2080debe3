/*
 * Pairs an identifier with a date; its label text is only the identifier, so the date never
 * appears through getText.
 */
package app.store.model;

import app.model.Labeled;

import java.util.Date;

public class DatedIdentifier implements Labeled {

    public final String identifier;
    public final Date date;

    public DatedIdentifier(String identifier, Date date) {
        this.identifier = identifier;
        this.date = date;
    }

    @Override
    public String getText() {
        return identifier;
    }
}
