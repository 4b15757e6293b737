-- The game catalogue shipped with the app; the backend's dbcheck serves newer copies.
CREATE TABLE tb_apps (qualified TEXT PRIMARY KEY, name TEXT, description TEXT, revision TEXT, label TEXT,
    dltimes INTEGER, updesc TEXT, guide TEXT, ad TEXT, charge TEXT, security TEXT, icon TEXT, apk TEXT,
    apksize INTEGER, modified TEXT);
CREATE TABLE tb_app_snapshot (qualified TEXT, image TEXT, imgsize INTEGER);
CREATE TABLE tb_app_video (qualified TEXT, modified TEXT, url TEXT, name TEXT);
INSERT INTO tb_apps VALUES ('com.elfgames.blocks', '方块消除', '把同色方块连成一行就能消除。', '1.2.0', '简单好玩的消除游戏',
    12800, '新增关卡', 'http://127.0.0.1:18080/files/guide/blocks.html', '无广告', '免费', '安全', 'http://127.0.0.1:18080/files/icon/blocks.png',
    'http://127.0.0.1:18080/files/apk/com.elfgames.blocks_1.2.0.apk', 539, '2026-01-10 10:00:00');
INSERT INTO tb_apps VALUES ('com.elfgames.racer', '极速赛车', '在城市街道上飙车。', '2.0.1', '速度与激情',
    56000, '', '', '有广告', '免费', '安全', 'http://127.0.0.1:18080/files/icon/racer.png',
    'http://127.0.0.1:18080/files/apk/com.elfgames.racer_2.0.1.apk', 539, '2026-02-01 09:30:00');
INSERT INTO tb_apps VALUES ('com.elfgames.chess', '中国象棋', '经典象棋，人机对战。', '3.1', '楚河汉界',
    8000, '', 'http://127.0.0.1:18080/files/guide/chess.html', '无广告', '免费', '安全', 'http://127.0.0.1:18080/files/icon/chess.png',
    'http://127.0.0.1:18080/files/apk/com.elfgames.chess_3.1.apk', 535, '2026-02-15 12:00:00');
INSERT INTO tb_apps VALUES ('com.elfgames.tower', '塔防守卫', '建造防御塔，抵挡怪物。', '1.0.5', '策略塔防',
    23000, '', '', '有广告', '免费', '安全', 'http://127.0.0.1:18080/files/icon/tower.png',
    'http://127.0.0.1:18080/files/apk/com.elfgames.tower_1.0.5.apk', 541, '2026-03-03 08:00:00');
INSERT INTO tb_apps VALUES ('com.elfgames.fishing', '欢乐钓鱼', '在湖边钓各种鱼。', '1.1', '休闲钓鱼',
    4100, '', '', '无广告', '免费', '安全', 'http://127.0.0.1:18080/files/icon/fishing.png',
    'http://127.0.0.1:18080/files/apk/com.elfgames.fishing_1.1.apk', 540, '2026-03-20 18:00:00');
INSERT INTO tb_apps VALUES ('com.elfgames.puzzle', '数字拼图', '移动数字方块拼出顺序。', '0.9', '益智拼图',
    1500, '', '', '无广告', '免费', '安全', 'http://127.0.0.1:18080/files/icon/puzzle.png',
    'http://127.0.0.1:18080/files/apk/com.elfgames.puzzle_0.9.apk', 537, '2026-04-02 14:00:00');
INSERT INTO tb_app_snapshot VALUES ('com.elfgames.blocks', 'http://127.0.0.1:18080/files/shot/blocks1.png', 2048);
INSERT INTO tb_app_snapshot VALUES ('com.elfgames.blocks', 'http://127.0.0.1:18080/files/shot/blocks2.png', 2048);
INSERT INTO tb_app_snapshot VALUES ('com.elfgames.racer', 'http://127.0.0.1:18080/files/shot/racer1.png', 2048);
INSERT INTO tb_app_video VALUES ('com.elfgames.racer', '2026-02-01 09:30:00', 'http://127.0.0.1:18080/files/video/racer.mp4', '赛车预告');
