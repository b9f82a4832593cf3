/*
 * Lists the three panels that the text-editing bottom bar can switch between.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.bean;

/**
 * 编辑文字面板
 */
public enum EditTextPanel {
    Color,
    Font,
    KeyBoard
}
