package com.talvitia.ycy;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowOs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;

/**
 * The host's native ImageDecoder cannot read a JVM FileDescriptor, which ImageView.setImageURI
 * gives it for a file. Unseekable descriptors make ImageDecoder read the file as a stream, as it
 * does for a pipe. sysconf stays as Robolectric's ShadowOs answers it.
 */
@Implements(Os.class)
public class ShadowUnseekableOs {
	@Implementation
	protected static long lseek(FileDescriptor fd, long offset, int whence) throws ErrnoException {
		throw new ErrnoException("lseek", OsConstants.ESPIPE);
	}

	@Implementation
	protected static long sysconf(int name) {
		return ReflectionHelpers.callStaticMethod(ShadowOs.class, "sysconf", ClassParameter.from(int.class, name));
	}
}
