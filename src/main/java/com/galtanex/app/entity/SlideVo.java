package com.galtanex.app.entity;

/**
 * A banner slide as a view object; HomeFragment keeps a list of them but reads nothing from it.
 */
public class SlideVo {
}
