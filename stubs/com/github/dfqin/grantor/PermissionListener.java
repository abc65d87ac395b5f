/* Stand-in for the permission library com.github.dfqin.grantor (no registry serves it): the listener it calls back. */
package com.github.dfqin.grantor;

import androidx.annotation.NonNull;

public interface PermissionListener {
    void permissionGranted(@NonNull String[] permission);

    void permissionDenied(@NonNull String[] permission);
}
