/*
 * Holds one language row: its display name, its numeric code, and whether it is currently
 * selected.
 */
package xyz.fenverio.lolita.business.language.bean;

public final class LanguageBean {
    public boolean selected;
    public int languageCode;
    public String name;

    public LanguageBean(String name, int languageCode) {
        this.name = name;
        this.languageCode = languageCode;
    }
}
