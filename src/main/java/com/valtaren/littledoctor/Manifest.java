package com.valtaren.littledoctor;

// Custom permission declared by the app
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.valtaren.littledoctor.permission.JPUSH_MESSAGE";
	}
}
