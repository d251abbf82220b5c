/*
 * Bundles one six-hour forecast slot: a day number, a time-range label, a rain probability and a
 * drawable resource for the forecast image. The constructor derives each part through an inner
 * class, and hour feeds both the label and the day-or-night choice of image. The inner classes are
 * not static, so each instance keeps a reference to the Quarter that created it.
 */
package jp.co.telvonia.amefuru.android;

public class Quarter {
    private Timezone timezone;
    private Image img;
    private Rainprob prob;
    private MyDate date;

    // コンストラクタ
    // day:日付、hour:時間帯、rainprob:降水確率、imageCode:降水予報イメージ、
    public Quarter(int day, int hour, int rainprob, int imageCode) {
        // The setters run in the constructor, so every field is non-null once it returns.
        this.setDate(new MyDate(day));
        this.setTimezone(new Timezone(hour));
        this.setProb(new Rainprob(rainprob));
        this.setImg(new Image(imageCode, hour));
    }

    public MyDate getDate() {
        return date;
    }

    public Image getImg() {
        return img;
    }

    public Rainprob getProb() {
        return prob;
    }

    public Timezone getTimezone() {
        return timezone;
    }

    public void setDate(MyDate date) {
        this.date = date;
    }

    public void setImg(Image img) {
        this.img = img;
    }

    public void setProb(Rainprob prob) {
        this.prob = prob;
    }

    public void setTimezone(Timezone timezone) {
        this.timezone = timezone;
    }

    /**
     * The drawable is chosen once in the constructor; neither the code nor the hour is stored.
     */
    public class Image {
        int resourceID;

        // コンストラクタ
        public Image(int code, int hour) {
            resourceID = diagramImage(code, hour);
        }

        /**
         * Codes 100, 200, 300 and 400 map to drawables; 100 uses s_100n when hour is 0 or 18. Any
         * other code gives -9000, a negative value that is no drawable, so callers must check
         * before using it.
         */
        private int diagramImage(int code, int hour) {
            int ans;

            switch (code) {
                case 100:
                    if (hour == 0 || hour == 18)
                    {
                        ans = R.drawable.s_100n;
                    } else {
                        ans = R.drawable.s_100;
                    }
                    break;
                case 200:
                    ans = R.drawable.s_200;
                    break;
                case 300:
                    ans = R.drawable.s_300;
                    break;
                case 400:
                    ans = R.drawable.s_400;
                    break;
                default:
                    ans = -9000;
                    break;
            }

            return ans;
        }

        public int getResourceID() {
            return resourceID;
        }
    }

    public class Rainprob {
        int rainprob;

        // コンストラクタ
        public Rainprob(int i) {
            rainprob = filter(i);
        }

        /**
         * Negative input gives the marker -9999, and any other value keeps only its last three
         * digits. For example, 30 stays 30 and 1050 becomes 50.
         */
        private int filter(int i) {
            int ans;

            if (i < 0) {
                ans = -9999;
            } else {
                i %= 1000;
                ans = i;
            }
            return ans;
        }

        @Override
        public String toString() {
            // Gives text such as 30%; the marker value prints as -9999%.
            return Integer.toString(rainprob) + "%";
        };

        @Override
        public boolean equals(Object o) {
            // Two probabilities are equal when their stored values match, and hashCode returns
            // that value so equal objects hash alike.
            boolean b = false;
            if (o instanceof Rainprob) {
                Rainprob rp = (Rainprob) o;
                if (rainprob == rp.getRainProb()) {
                    b = true;
                }
            }
            return b;
        }

        @Override
        public int hashCode() {
            return rainprob;
        }

        public int getRainProb() {
            return rainprob;
        }
    }

    public class Timezone {
        private String label;

        // コンストラクタ
        public Timezone(int hour) {
            // The label spans six hours from hour, so 12 gives "12-18" and 18 gives "18-24", with
            // no wrap past 24.
            String startTime = Integer.toString(hour);
            String endTime = Integer.toString(hour + 6);
            StringBuffer sBuff = new StringBuffer();
            sBuff.append(startTime);
            sBuff.append("-");
            sBuff.append(endTime);
            setLabel(sBuff.toString());
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Holds the day number exactly as given, with no range check.
     */
    public class MyDate {
        private int d;

        public MyDate(int i) {
            this.setD(i);
        }

        public int getD() {
            return d;
        }

        public void setD(int d) {
            this.d = d;
        }
    }
}
