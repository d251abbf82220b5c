-- 予報地域コード表の削除
DROP TABLE IF EXISTS WeatherAreaCode
