/*
 * Base for the binder proxies in this package: the constructor hands the caller context, a service
 * name and this package's name to the shared binder base, then registers a service identifier with
 * its start action.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.commons.SotiApiServiceType;
import net.quaritor.mobicontrol.utils.BaseSotiBinderServiceProxy;

import org.jetbrains.annotations.NotNull;

abstract class MotorolaBinderServiceProxy<T> extends BaseSotiBinderServiceProxy<T> {

    MotorolaBinderServiceProxy(@NotNull Context callerContext, @NotNull String serviceName) {
        super(callerContext, serviceName, "net.quaritor.mobicontrol.mdmproxy.motorola");
        SotiApiServiceType.addServiceIdentifier("mdmproxy.motorola", "net.quaritor.mobicontrol.mdmproxy.motorola.START_SERVICE");
    }

    @Override
    protected Optional<String> getServicePackageName() {
        // Looks up the installed package by the same identifier string the constructor registers,
        // so the two strings must change together or the lookup stops matching.
        return SotiApiPackageUtil.getInstalledServicePackageName(getCallerContext(), "mdmproxy.motorola");
    }
}
