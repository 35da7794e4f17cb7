/*
 * Gives global static access to the player activity.
 */
package valbetro.easysignage;

/**
 * The running player activity, for the classes that are not handed it. Set first thing in
 * CommonMainActivity.onCreate.
 */
public class shared {
    public static CommonMainActivity main;
}
