/*
 * Holds integer identifiers as non-final static fields; the private constructor prevents creating
 * instances.
 */
package androidx.fragment;

public final class R$id {
  public static int fragment_container_view_tag = 0x7f0a013f;

  public static int special_effects_controller_view_tag = 0x7f0a023c;

  public static int visible_removing_fragment_view_tag = 0x7f0a029c;

  private R$id() {}
}
