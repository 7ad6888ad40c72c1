package a.a.a;

import java.lang.ref.WeakReference;

/** Stand-in for the rating prompt library: its dialog options. a_5 shows the "Later" button; q is told of the pressed button. */
public final class b {
    public boolean a_5;
    public WeakReference<d> q;
}
