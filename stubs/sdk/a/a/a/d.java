package a.a.a;

/** Stand-in for the rating prompt library: told which dialog button was pressed (a DialogInterface.BUTTON_* value). */
public interface d {
    void a(int which);
}
