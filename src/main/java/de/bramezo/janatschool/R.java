package de.bramezo.janatschool;

public final class R
{

    public static final class attr
    {
    }

    public static final class drawable
    {
        public static final int button_shape = 0x7f020000;
        public static final int ic_launcher = 0x7f020001;
        public static final int plus = 0x7f020002;
        public static final int speaker_off = 0x7f020003;
        public static final int speaker_on = 0x7f020004;
    }

    public static final class id
    {
        public static final int adView = 0x7f050006;
        public static final int ads = 0x7f050005;
        public static final int imageView1 = 0x7f050007;
        public static final int player = 0x7f050001;
        public static final int progress = 0x7f050008;
        public static final int rootlayout = 0x7f050000;
        public static final int user1 = 0x7f050002;
        public static final int user2 = 0x7f050003;
        public static final int user3 = 0x7f050004;
    }

    public static final class layout
    {
        public static final int main = 0x7f030000;
        public static final int splash = 0x7f030001;
    }

    public static final class string
    {
        public static final int app_name = 0x7f040001;
        public static final int description = 0x7f040005;
        public static final int mainhelp = 0x7f040000;
        public static final int user1 = 0x7f040002;
        public static final int user2 = 0x7f040003;
        public static final int user3 = 0x7f040004;
    }
}
