/*
 * Builds the picker's default swatch list: 49 beans of kind COLOR, each wrapping a new
 * RoundRectColorDrawable for one fixed colour int, kept in insertion order. Each call allocates a
 * new ArrayList and new drawables, so callers can change the list or the beans' selected flags
 * without touching another call's result. Every drawable reads display metrics through
 * ContextProvider, so the application context must be available before the first call.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.palette;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable.RoundRectColorDrawable;

public final class ColorPalette {
  /**
   * All 49 colour ints differ, and within one call every radius comes from the same 4dp
   * conversion, so no two returned beans are equal. A colour can therefore be found by equality:
   * list.indexOf(new ColorPickerBean(new RoundRectColorDrawable(-4473925),
   * ColorPickerBean.Type.COLOR)) returns 1.
   */
  public static List<ColorPickerBean> getDefaultColors() {

    // A mutable ArrayList, so the caller may add, remove or reorder entries.
    List<ColorPickerBean> list = new ArrayList<>();
    // Each value goes straight to Paint.setColor through the drawable and is also kept as its
    // public color field; every bean starts with selected false from the two-argument constructor.
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-1), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-4473925), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-11645362), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-14606047), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-16777216), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-10291), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-414819), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-1287072), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-3460541), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-3336161), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-3382), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-138126), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-807079), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-229571), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-1229041), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-3599), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-7708), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-23367), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-39009), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-316296), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-1583641), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-2906408), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-4561233), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-5948530), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-10149492), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-6696199), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-8278550), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-15847799), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-15263358), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-5904394), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-8592385), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-16731952), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-16413760), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-16235394), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-2167063), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-4992827), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-11685987), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-14579588), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-15767986), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-2890330), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-5583225), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-6049992), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-9600469), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-13213391), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-1779264), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-2702446), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-6061734), ColorPickerBean.Type.COLOR));
    list.add(new ColorPickerBean(new RoundRectColorDrawable(-9288145), ColorPickerBean.Type.COLOR));
    list.add(
        new ColorPickerBean(new RoundRectColorDrawable(-12701399), ColorPickerBean.Type.COLOR));
    // The list holds no UNSELECTED or IMAGE entry and none is marked selected; any such entry or
    // initial selection is left to the caller.
    return list;
  }
}
