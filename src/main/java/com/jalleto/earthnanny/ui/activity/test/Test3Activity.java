package com.jalleto.earthnanny.ui.activity.test;

/**
 * The home grid's functions that are not built yet.
 */
public class Test3Activity extends Test2Activity {
}
