// Stand-in for the device email app's emailcommon library (no registry serves it): the binder
// interface of the email apps' services, with the call this app makes.
package com.android.emailcommon.service;

import android.os.Bundle;
import com.android.emailcommon.service.HostAuthCompat;

interface IEmailService {
    Bundle validate(in HostAuthCompat hostAuth);
}
