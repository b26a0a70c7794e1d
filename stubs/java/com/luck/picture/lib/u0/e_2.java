// Stand-in for PictureSelector's OnImageCompleteCallback (shortened u0.e).
package com.luck.picture.lib.u0;

public interface e_2 {
    void a();

    void b();
}
