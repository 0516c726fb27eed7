package utils;

/**
 * The color that a brightness bar sets; the bar keeps a field of it and uses no member.
 */
public class ColorData {
}
