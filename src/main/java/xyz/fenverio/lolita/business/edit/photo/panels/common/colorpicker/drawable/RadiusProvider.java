/*
 * Lets a drawable, or a holder of one, report its corner radius.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable;

public interface RadiusProvider {

  float getRadius();
}
