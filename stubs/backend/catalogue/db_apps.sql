-- The backend stand-in's catalogue: the app's own (src/main/sql) with these changes on top, so that
-- the databases dbcheck serves are newer than the ones the app ships.
UPDATE tb_apps SET revision = '1.3.0', apk = 'http://127.0.0.1:18080/files/apk/com.elfgames.blocks_1.3.0.apk',
    apksize = 541, modified = '2026-06-01 10:00:00' WHERE qualified = 'com.elfgames.blocks';
INSERT INTO tb_apps VALUES ('com.elfgames.snake', '贪吃蛇', '控制小蛇吃到更多食物。', '1.0', '经典贪吃蛇',
    300, '', '', '无广告', '免费', '安全', 'http://127.0.0.1:18080/files/icon/snake.png',
    'http://127.0.0.1:18080/files/apk/com.elfgames.snake_1.0.apk', 536, '2026-07-01 09:00:00');
INSERT INTO tb_app_snapshot VALUES ('com.elfgames.snake', 'http://127.0.0.1:18080/files/shot/snake1.png', 2048);
