package com.lorvibex.ane.meduzikane;

public final class R {
	private R() {}
	public static final class xml {
		private xml() {}
		public static int share_paths = 2131951620;
	}
	public static final class raw {
		public static int closebutton = 2131689474;
		public static int countdown_image = 2131689477;
		public static int mraid = 2131689483;
		public static int tj_close_button = 2131689489;
		private raw() {}
		
	}
}
