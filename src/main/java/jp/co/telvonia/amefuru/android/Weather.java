/*
 * Holds one forecast entry. Weather's constructors turn raw integers into small inner value
 * objects: high and low temperature, rain probability, a drawable resource ID, a display name and
 * a pair of temperature differences. One integer weather code feeds both Image, which looks up an
 * R.drawable ID in separate day and night tables, and WeatherName, which looks up a Japanese
 * label. Every inner class is non-static, so each value object belongs to an enclosing Weather.
 * The getters return those live objects, and the setters swap whole objects without keeping Image
 * and WeatherName tied to the same code.
 */
package jp.co.telvonia.amefuru.android;

/**
 * Container whose fields are always the inner value types below. Code outside this class builds
 * them with the outer-instance form, for example weather.new Temperature(20), because none of them
 * is static.
 */
public class Weather {
    /**
     * Every constructor fills all six fields, so they start non-null. Only the setters can later
     * put null here.
     */
    private Temperature max;
    private Temperature min;
    private Rainprob prob;
    private Image img;
    private WeatherName txt;

    /**
     * Kept apart from the other fields because only the six-argument constructor takes a real
     * value. The other two constructors store the placeholder pair {-9999, -9999}.
     */
    private DiffTemp diffTemp;

    /**
     * Builds an entry from the -9999 sentinel. Tracing it through the inner classes: Rainprob's
     * filter sees a negative value and keeps -9999. Image is built with isday false, finds no
     * night-table entry and falls through to -9000. WeatherName hits its default case and stores
     * "-".
     */
    public Weather(){
        max = new Temperature(-9999);
        min = new Temperature(-9999);
        prob = new Rainprob(-9999);
        img = new Image(-9999,false);
        txt = new WeatherName(-9999);
        diffTemp = new DiffTemp(new int[] {-9999,-9999});
    }

    /**
     * The single img code is passed to both Image and WeatherName, so the picture and the label
     * always come from the same code here. For example, Weather(25, 18, 30, 101, true) gets
     * R.drawable.s_101 and the label listed under case 101. The prob value goes through Rainprob's
     * filter, so 30 is kept as 30.
     */
    public Weather(int max,int min,int prob, int img , boolean isday){
        this.max = new Temperature(max);
        this.min = new Temperature(min);
        this.prob = new Rainprob(prob);
        this.img = new Image(img,isday);
        this.txt = new WeatherName(img);
        diffTemp = new DiffTemp(new int[] {-9999,-9999});
    }

    /**
     * Same as the five-argument form, except the caller's array goes into DiffTemp. DiffTemp keeps
     * that reference as given, with no length or null check, so later writes to the caller's array
     * show through getDiffTemp().
     */
    public Weather(int max,int min,int prob, int img ,int[] diffTemp, boolean isday){
        this.max = new Temperature(max);
        this.min = new Temperature(min);
        this.prob = new Rainprob(prob);
        this.img = new Image(img,isday);
        this.txt = new WeatherName(img);
        this.diffTemp = new DiffTemp(diffTemp);
    }

    /**
     * Returns the stored object itself, so callers reach the same DiffTemp instance this Weather
     * holds.
     */
    public DiffTemp getDiffTemp() {
        return diffTemp;
    }

    /**
     * The result carries only the resolved resource ID; the weather code it came from is not kept
     * anywhere in Image.
     */
    public Image getImg() {
        return img;
    }

    public Temperature getMax() {
        return max;
    }

    public Temperature getMin() {
        return min;
    }

    public Rainprob getProb() {
        return prob;
    }

    public WeatherName getTxt() {
        return txt;
    }

    /**
     * Stores the argument as is; null is not rejected here.
     */
    public void setDiffTemp(DiffTemp diffTemp) {
        this.diffTemp = diffTemp;
    }

    /**
     * Replaces only the picture. txt keeps the label from the code given at construction, so the
     * two can describe different codes after this call.
     */
    public void setImg(Image img) {
        this.img = img;
    }

    public void setMax(Temperature max) {
        this.max = max;
    }

    public void setMin(Temperature min) {
        this.min = min;
    }

    public void setProb(Rainprob prob) {
        this.prob = prob;
    }

    /**
     * Like setImg, this changes the label alone and leaves img untouched.
     */
    public void setTxt(WeatherName txt) {
        this.txt = txt;
    }

    /**
     * Integer temperature wrapper. It has no public way to change the value after construction
     * because its setter is private.
     */
    public class Temperature{
        private int tmp;

        /**
         * Goes through the private setter; no range check is applied, so -9999 and any other int
         * are stored unchanged.
         */
        public Temperature(int tmp){
            setTmp(tmp);
        }

        private void setTmp(int tmp) {
            this.tmp = tmp;
        }

        /**
         * Widens the stored int to float, so 23 comes back as 23.0f and the sentinel as -9999.0f.
         * No fractional part can ever appear.
         */
        public float getTmp() {
            return tmp;
        }
    }

    /**
     * Rain probability that is normalised once, in the constructor, by filter.
     */
    public class Rainprob{
        /**
         * Package-private, so code in the same package can assign it directly and skip filter.
         */
        int rainprob ;

        public Rainprob(int rainprob){
            this.rainprob = filter(rainprob);
        }

        /**
         * Maps any negative input to the -9999 sentinel and folds other values into 0..999 with a
         * remainder. Examples: -5 gives -9999, 40 gives 40, 1050 gives 50, 1000 gives 0.
         */
        private int filter(int value){
            if (value < 0){
                return -9999;
            } else {
                // Because value is non-negative here, the remainder is also non-negative. Values
                // under 1000 pass through unchanged.
                return value % 1000;
            }
        }

        @Override
        public String toString() {
            // Appends a percent sign to the raw number. So 40 prints "40%", and the sentinel
            // prints "-9999%" because toString does not treat it specially.
            return Integer.toString(rainprob) + "%";
        }

        @Override
        public boolean equals(Object object){
            // Equality depends only on the stored number. Two Rainprob objects from different
            // Weather instances compare equal when their values match, and null fails the
            // instanceof test, which gives false.
            if (object instanceof Rainprob && this.rainprob == ((Rainprob) object).getRainProb())  return true;
            return false;
        }

        @Override
        public int hashCode() {
            // Uses the same int that equals compares, so equal objects always share a hash code.
            return rainprob;
        }

        public int getRainProb() {
            return rainprob;
        }
    }

    /**
     * Resolves a weather code to an R.drawable resource ID once, in the constructor; the ID cannot
     * be changed afterwards.
     */
    public class Image{
        int resourceID;

        /**
         * isday only chooses which of the two lookup tables in diagramImage is searched.
         */
        public Image(int code,boolean isday){
            this.resourceID = diagramImage(code,isday);
        }

        /**
         * Looks up the code in the day or the night table and returns the first matching drawable.
         * Each branch first tests 308, 309, 413 and 414 with plain ifs, then uses a switch whose
         * stacked labels let many codes share one drawable. For example, by day 131 gives s_100
         * and 309 gives s_303. A code found in neither the ifs nor the switch leaves the if/else
         * and reaches the final return.
         */
        private int diagramImage(int value , boolean isday){
            if(isday) {
                // These four checks return before the switch. 413 and 414 also act as targets for
                // other codes: 371 and 421 give s_413, and 422, 423 and 424 give s_414.
                if (value == 308) return R.drawable.s_306;
                if (value == 309) return R.drawable.s_303;
                if (value == 413) return R.drawable.s_413;
                if (value == 414) return R.drawable.s_414;
                // Each group of labels ends in a return, so no group falls through into the next.
                // A code can appear only once per switch, since Java rejects duplicate case
                // labels.
                switch (value) {
                    case 100:
                    case 130:
                    case 131:
                        return R.drawable.s_100;
                    case 101:
                    case 132:
                        return R.drawable.s_101;
                    case 102:
                    case 106:
                    case 120:
                    case 121:
                        return R.drawable.s_102;
                    case 112:
                    case 122:
                        return R.drawable.s_112;
                    case 103:
                    case 107:
                        return R.drawable.s_103;
                    case 104:
                    case 105:
                    case 160:
                    case 170:
                    case 124:
                        return R.drawable.s_104;
                    case 108:
                    case 123:
                    case 140:
                        return R.drawable.s_108;
                    case 110:
                    case 111:
                        return R.drawable.s_110;
                    case 113:
                    case 114:
                    case 118:
                    case 126:
                    case 127:
                    case 128:
                    case 129:
                        return R.drawable.s_113;
                    case 115:
                    case 116:
                    case 117:
                    case 181:
                        return R.drawable.s_115;
                    case 215:
                    case 216:
                    case 217:
                    case 228:
                    case 229:
                    case 230:
                    case 281:
                        return R.drawable.s_215;
                    case 119:
                    case 125:
                        return R.drawable.s_119;
                    case 200:
                    case 209:
                    case 231:
                        return R.drawable.s_200;
                    case 201:
                    case 223:
                        return R.drawable.s_201;
                    case 202:
                    case 206:
                    case 220:
                    case 221:
                        return R.drawable.s_202;
                    case 203:
                    case 207:
                        return R.drawable.s_203;
                    case 204:
                    case 205:
                    case 250:
                    case 260:
                    case 270:
                        return R.drawable.s_204;
                    case 208:
                    case 240:
                        return R.drawable.s_208;
                    case 210:
                    case 211:
                        return R.drawable.s_210;
                    case 212:
                    case 222:
                        return R.drawable.s_212;
                    case 213:
                    case 214:
                    case 218:
                    case 224:
                    case 225:
                    case 226:
                    case 227:
                        return R.drawable.s_213;
                    case 219:
                        return R.drawable.s_219;
                    case 300:
                    case 304:
                    case 329:
                        return R.drawable.s_300;
                    case 301:
                        return R.drawable.s_301;
                    case 302:
                        return R.drawable.s_302;
                    case 303:
                    case 322:
                        return R.drawable.s_303;
                    case 306:
                    case 328:
                        return R.drawable.s_306;
                    case 311:
                    case 316:
                    case 320:
                    case 323:
                    case 324:
                    case 325:
                        return R.drawable.s_311;
                    case 313:
                    case 317:
                    case 321:
                        return R.drawable.s_313;
                    case 314:
                    case 315:
                    case 326:
                    case 327:
                        return R.drawable.s_314;
                    case 350:
                        return R.drawable.s_350;
                    case 400:
                    case 340:
                    case 426:
                    case 427:
                        return R.drawable.s_400;
                    case 401:
                        return R.drawable.s_401;
                    case 402:
                        return R.drawable.s_402;
                    case 403:
                        return R.drawable.s_403;
                    case 405:
                    case 406:
                    case 407:
                    case 425:
                        return R.drawable.s_405;
                    case 450:
                        return R.drawable.s_450;
                    case 409:
                        return R.drawable.s_409;
                    case 411:
                    case 420:
                    case 361:
                        return R.drawable.s_411;
                    case 371:
                    case 421:
                        return R.drawable.s_413;
                    case 423:
                    case 422:
                    case 424:
                        return R.drawable.s_414;
                }
            } else{
                if (value == 308) return R.drawable.s_306;
                if (value == 309) return R.drawable.s_303;
                if (value == 413) return R.drawable.s_413;
                if (value == 414) return R.drawable.s_414;
                // The night table lists its cases in a different order from the day table. Order
                // has no effect on the result, because each label matches only its own value. To
                // compare the two tables, look at each code, not at line positions.
                switch (value) {
                    case 100:
                        return R.drawable.s_100;
                    case 101:
                        return R.drawable.s_101;
                    case 102:
                    case 106:
                        return R.drawable.s_102;
                    case 103:
                    case 107:
                        return R.drawable.s_103;
                    case 104:
                    case 105:
                        return R.drawable.s_104;
                    case 108:
                        return R.drawable.s_108;
                    case 110:
                    case 111:
                        return R.drawable.s_110;
                    case 112:
                    case 122:
                        return R.drawable.s_112;
                    case 113:
                    case 114:
                    case 118:
                    case 126:
                    case 127:
                    case 128:
                    case 129:
                        return R.drawable.s_113;
                    case 115:
                    case 116:
                    case 117:
                        return R.drawable.s_115;
                    case 119:
                    case 125:
                        return R.drawable.s_119;
                    case 120:
                    case 121:
                        return R.drawable.s_102;
                    case 123:
                        return R.drawable.s_108;
                    case 124: return R.drawable.s_104;
                    case 130:
                    case 131:
                        return R.drawable.s_100;
                    case 132:
                        return R.drawable.s_101;
                    case 140:
                        return R.drawable.s_108;
                    case 160:
                    case 170:
                        return R.drawable.s_104;
                    case 181:
                        return R.drawable.s_115;
                    case 200:
                    case 209:
                    case 231:
                        return R.drawable.s_200;
                    case 201:
                    case 223:
                        return R.drawable.s_201;
                    case 202:
                    case 206:
                    case 220:
                    case 221:
                        return R.drawable.s_202;
                    case 203:
                    case 207:
                        return R.drawable.s_203;
                    case 204:
                    case 205:
                    case 250:
                    case 260:
                    case 270:
                        return R.drawable.s_204;
                    case 208:
                    case 240:
                        return R.drawable.s_208;
                    case 210:
                    case 211:
                        return R.drawable.s_210;
                    case 212:
                    case 222:
                        return R.drawable.s_212;
                    case 213:
                    case 214:
                    case 218:
                    case 224:
                    case 225:
                    case 226:
                    case 227:
                        return R.drawable.s_213;
                    case 215:
                    case 216:
                    case 217:
                    case 228:
                    case 229:
                    case 230:
                    case 281:
                        return R.drawable.s_215;
                    case 219:
                        return R.drawable.s_219;
                    case 300:
                    case 304:
                        return R.drawable.s_300;
                    case 301:
                        return R.drawable.s_301;
                    case 302:
                        return R.drawable.s_302;
                    case 303:
                    case 322:
                        return R.drawable.s_303;
                    case 306:
                        return R.drawable.s_306;
                    case 311:
                    case 316:
                    case 320:
                    case 323:
                    case 324:
                    case 325:
                        return R.drawable.s_311;
                    case 313:
                    case 317:
                    case 321:
                        return R.drawable.s_313;
                    case 314:
                    case 315:
                    case 326:
                    case 327:
                        return R.drawable.s_314;
                    case 328:
                        return R.drawable.s_306;
                    case 329:
                        return R.drawable.s_300;
                    case 350:
                        return R.drawable.s_350;
                    case 400:
                    case 340:
                    case 426:
                    case 427:
                        return R.drawable.s_400;
                    case 401:
                        return R.drawable.s_401;
                    case 402:
                        return R.drawable.s_402;
                    case 403:
                        return R.drawable.s_403;
                    case 405:
                    case 406:
                    case 407:
                    case 425:
                        return R.drawable.s_405;
                    case 409:
                        return R.drawable.s_409;
                    case 411:
                    case 361:
                    case 420:
                        return R.drawable.s_411;
                    case 450:
                        return R.drawable.s_450;
                    case 371:
                    case 421:
                        return R.drawable.s_413;
                    case 423:
                    case 422:
                    case 424:
                        return R.drawable.s_414;
                }
            }
            // unknown weather code
            return -9000;
        }

        /**
         * Returns a drawable ID from R, or -9000 when diagramImage found no entry for the code.
         */
        public int getResourceID() {
            return resourceID;
        }
    }

    /**
     * Resolves a weather code to a fixed Japanese display label once, in the constructor.
     */
    public class WeatherName{
        /**
         * The field shares its name with the enclosing class; inside this class, this.WeatherName
         * refers to the field.
         */
        String WeatherName;

        public WeatherName(int value){
            // Only the label is stored; the numeric code is not kept.
            this.WeatherName = diagramWeatherName(value);
        }

        /**
         * Any code not listed yields "-", including the -9999 sentinel.
         */
        private String diagramWeatherName(int value){
            // This initial value never reaches the caller, because every path through the switch,
            // default included, assigns name.
            String name = new String();
            // Each case assigns a literal and breaks, so only one label is chosen. Codes missing
            // from the list, for example 305 or 310, fall to default. A code listed in Image's
            // tables can still be missing here and get "-".
            switch (value){
                case 100: name = "晴"; break;
                case 200: name = "くもり"; break;
                case 300: name = "雨"; break;
                case 400: name = "雪"; break;
                case 101: name = "晴時々くもり"; break;
                case 102: name = "晴一時雨"; break;
                case 103: name = "晴時々雨"; break;
                case 104: name = "晴一時雪"; break;
                case 105: name = "晴時々雪"; break;
                case 106: name = "晴一時雨か雪"; break;
                case 107: name = "晴時々雨か雪"; break;
                case 108: name = "晴一時雨か雷雨"; break;
                case 110: name = "晴のち時々くもり"; break;
                case 111: name = "晴のちくもり"; break;
                case 112: name = "晴のち一時雨"; break;
                case 113: name = "晴のち時々雨"; break;
                case 114: name = "晴のち雨"; break;
                case 115: name = "晴のち一時雪"; break;
                case 116: name = "晴のち時々雪"; break;
                case 117: name = "晴のち雪"; break;
                case 118: name = "晴のち雨か雪"; break;
                case 119: name = "晴のち雨か雷雨"; break;
                case 120: name = "晴朝夕一時雨"; break;
                case 121: name = "晴朝のうち一時雨"; break;
                case 122: name = "晴夕方一時雨"; break;
                case 123: name = "晴山沿い雷雨"; break;
                case 124: name = "晴山沿い雪"; break;
                case 125: name = "晴午後は雷雨"; break;
                case 126: name = "晴昼頃から雨"; break;
                case 127: name = "晴夕方から雨"; break;
                case 128: name = "晴夜は雨"; break;
                case 129: name = "晴夜半から雨"; break;
                case 130: name = "朝のうち霧後晴"; break;
                case 131: name = "晴明け方霧"; break;
                case 132: name = "晴朝夕くもり"; break;
                case 140: name = "晴時々雨で雷を伴う"; break;
                case 160: name = "晴一時雪か雨"; break;
                case 170: name = "晴時々雪か雨"; break;
                case 181: name = "晴のち雪か雨"; break;
                case 209:name = "霧";break;
                case 210:name = "くもりのち時々晴"; break;
                case 220:name = "くもり朝夕一時雨"; break;
                case 201:name = "くもり時々晴"; break;
                case 202:name = "くもり一時雨"; break;
                case 203:name = "くもり時々雨"; break;
                case 204:name = "くもり一時雪"; break;
                case 205:name = "くもり時々雪"; break;
                case 206:name = "くもり一時雨か雪"; break;
                case 207:name = "くもり時々雨か雪"; break;
                case 208:name = "くもり一時雨か雷雨"; break;
                case 211:name = "くもりのち晴"; break;
                case 212:name = "くもりのち一時雨"; break;
                case 213:name = "くもりのち時々雨"; break;
                case 214:name = "くもりのち雨"; break;
                case 215:name = "くもりのち一時雪"; break;
                case 216:name = "くもりのち時々雪"; break;
                case 217:name = "くもりのち雪"; break;
                case 218:name = "くもりのち雨か雪"; break;
                case 219:name = "くもりのち雨か雷雨"; break;
                case 221:name = "くもり朝のうち一時雨"; break;
                case 222:name = "くもり夕方一時雨"; break;
                case 223:name = "くもり日中時々晴"; break;
                case 224:name = "くもり昼頃から雨"; break;
                case 225:name = "くもり夕方から雨"; break;
                case 226:name = "くもり夜は雨"; break;
                case 227:name = "くもり夜半から雨"; break;
                case 228:name = "くもり昼頃から雪"; break;
                case 229:name = "くもり夕方から雪"; break;
                case 230:name = "くもり夜は雪"; break;
                case 231:name = "海上海岸では霧か霧雨"; break;
                case 240:name = "くもり時々雨で雷を伴う"; break;
                case 250:name = "くもり時々雪で雷を伴う"; break;
                case 260:name = "くもり一時雪か雨"; break;
                case 270:name = "くもり時々雪か雨"; break;
                case 281:name = "くもりのち雪か雨"; break;
                case 306:name = "大雨"; break;
                case 308:name = "暴風雨"; break;
                case 309:name = "雨一時雪"; break;
                case 311:name = "雨のち晴"; break;
                case 316:name = "雨か雪のち晴"; break;
                case 320:name = "朝のうち雨のち晴"; break;
                case 321: name = "朝のうち雨のちくもり"; break;
                case 323: name = "雨昼ごろから晴"; break;
                case 324: name = "雨夕方から晴"; break;
                case 325: name = "雨夜は晴"; break;
                case 314: name = "雨のち時々雪"; break;
                case 315: name = "雨のち雪"; break;
                case 326: name = "雨夕方から雪"; break;
                case 327: name = "雨夜は雪"; break;
                case 328: name = "雨一時強くなる"; break;
                case 313: name = "雨のちくもり"; break;
                case 329: name = "雨一時みぞれ"; break;
                case 322:name = "雨朝晩一時雪";break;
                case 317:name = "雨か雪のちくもり";break;
                case 304:name = "雨か雪";break;
                case 350: name = "雨で雷を伴う"; break;
                case 302:name = "雨時々止む";break;
                case 303:name = "雨時々雪";break;
                case 301:name = "雨時々晴";break;
                case 401:name = "雪時々晴"; break;
                case 402:name = "雪時々止む"; break;
                case 403:name = "雪時々雨"; break;
                case 405:name = "大雪"; break;
                case 450: name = "雪で雷を伴う"; break;
                case 406:name = "風雪強い"; break;
                case 407:name = "暴風雪";break;
                case 425: name = "雪一時強く降る"; break;
                case 426: name = "雪のちみぞれ"; break;
                case 427: name = "雪一時みぞれ"; break;
                case 413: name = "雪のちくもり"; break;
                case 340: name = "雪か雨"; break;
                case 409: name = "雪一時雨"; break;
                case 411: name = "雪のち晴";break;
                case 420: name = "朝のうち雪のち晴";break;
                case 361: name = "雪か雨のち晴";break;
                case 371:name = "雪か雨のちくもり";break;
                case 421:name = "朝のうち雪のちくもり";break;
                case 414: name = "雪のち雨"; break;
                case 423: name = "雪夕方から雨"; break;
                case 424: name = "雪夜半から雨"; break;
                case 422: name = "雪昼頃から雨"; break;
                // Reached for the -9999 sentinel and for any code without its own case.
                default: name = "-";
            }
            return name;
        }

        /**
         * Never null, since diagramWeatherName always returns either a literal label or "-".
         */
        public String getWeatherName() {
            return WeatherName;
        }
    }

    /**
     * Holds the temperature-difference array as passed in. It offers no methods or getter, so
     * same-package code reads the field directly.
     */
    public class DiffTemp{
        int[] diffTemp;

        /**
         * Package-private, so only code in this package can build one. The array is kept by
         * reference, not copied, and any length or null is accepted.
         */
        DiffTemp(int[] diffTemp){
            this.diffTemp = diffTemp;
        }
    }

}
