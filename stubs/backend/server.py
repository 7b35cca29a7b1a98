# Stand-in for the app's servers: the main platform (/commonUserPlatform), the pay server (/payServer),
# the bus server (/busportal), the Wi-Fi portal (/wifiportal) with its captive-portal probe
# (www.baidu.com, www.haosou.com) and the realtime-bus query (wk.map.qq.com /rtbus), plus the about page.
# Start from the repo root: python3 stubs/backend/server.py
# Serves the same routing on 127.0.0.1 ports 8088, 8081 and 80 (a port that can't be bound is skipped).
# State lives in memory, seeded from data.json beside this file (field sampleUser names the sample account).
# SMS codes are "sent" as lines "SMS <phone> <code>" on stdout and in target/backend.log, with the requests.
# A recharge order stays unpaid. TEST-ONLY: POST /__test/markPaid with parameter orderid=<flowid> marks it paid.
# The merchant's side of a payment: /payServer/merchant/scanpaycode?paycode=&money=&merchant= (the app never calls it).
# TEST-ONLY: /__test/portalLogout signs every device out of the Wi-Fi portal.
# BACKEND_DISPATCH_SECONDS (default 30): after this many seconds the simulated shop dispatches an order.
# TEST-ONLY: /__test/dispatch?ordercode=<code> dispatches that order at once.
# Order statuses: 1 just ordered, 2 sending, 3 finished, 4 closed; someOrderStatus is a comma list of them.
# Message types: 1 notice, 3 order (msg_type3).
# Each push message is also queued as a chat message from "admin"; the chat stand-in fetches it from /chat/fetch.
import email.parser
import email.policy
import hashlib
import http.server
import json
import math
import os
import random
import re
import struct
import threading
import time
import uuid
import zlib
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOG = os.path.normpath(os.path.join(HERE, '..', '..', 'target', 'backend.log'))
D = json.load(open(os.path.join(HERE, 'data.json'), encoding='utf-8'))
DISPATCH = float(os.environ.get('BACKEND_DISPATCH_SECONDS', '30'))
PORTS = (8088, 8081, 80)
PROBE_HOSTS = ('www.baidu.com', 'www.haosou.com')
PORTAL_URL = 'http://127.0.0.1:8088/wifiportal/login'
LOCK = threading.Lock()
ROUTES = {}
STATUS_TEXT = {'1': '已下单', '2': '派送中', '3': '已完成', '4': '已撤销'}
BILL_KEYS = ('status', 'inOrOut', 'username', 'money', 'toshop', 'receiptcode', 'otime', 'oaddress', 'deviceid',
             'devicepin', 'sim', 'ocomment', 'oclass', 'flowid', 'source')
COMMENT_KEYS = ('address', 'arrivecomment', 'arrivedate', 'business_arrivedate', 'businessname',
                'bussinessusercomment', 'comment', 'commonuser_delete', 'constractname', 'foodcomment', 'mobile',
                'ordercode', 'ordercomment', 'orderdate', 'ordername', 'orderstatus', 'statusmark', 'totalmoney',
                'username', 'businesstruename', 'ordercommenttime')
SHOP_SUBSET = ('logo', 'mobile', 'businessname', 'lat', 'lon', 'average_send_time', 'hastakeout', 'commentcount',
               'promotioninfo', 'promotiondetailinfo', 'oaddress', 'businesstype', 'isspread', 'rate', 'truename',
               'groupbuyurl')

USERS = {}      # phone -> user
SESS = {}       # main platform session id -> {'phone'} or SMS session {'mobile', 'code', 'purpose'}
PAYSESS = {}    # pay server session id -> {'phone', 'deviceid', 'mactype'}; phone None after a failed login
SHOPS = {s['businessname']: s for s in D['shops']}
FOODS = {f['oid']: f for f in D['foods']}
LINES = {l['oid']: l for l in D['busLines']}
STATIONS = {}
for _s in D['busStations']:
    STATIONS.setdefault(_s['lineid'], []).append(_s)
COMMENTS = list(D['comments'])
ORDERS, MSGS, BILLS, ADVICES, RECOMMENDS, RESERVES = [], [], [], [], [], []
CHATS = {}      # chat login name (phone) -> queued chat messages from "admin", each {sender, text, extra}
PAYCODES = {}
ONLINE = set()  # user ips signed in at the Wi-Fi portal
SEQ = [100]


class Resp(Exception):
    def __init__(self, status=200, body=b'', ctype='application/json;charset=UTF-8', headers=()):
        self.status, self.body, self.ctype, self.headers = status, body, ctype, list(headers)


def log(line):
    print(line, flush=True)
    os.makedirs(os.path.dirname(LOG), exist_ok=True)
    with open(LOG, 'a', encoding='utf-8') as f:
        f.write(line + '\n')


def now_ms():
    return int(time.time() * 1000)


def next_id():
    SEQ[0] += 1
    return SEQ[0]


def new_sid():
    while True:
        sid = uuid.uuid4().hex.upper()
        if re.search('[A-F]', sid):
            return sid


def send_sms(phone, text_code=None):
    code = text_code or '%06d' % random.randint(0, 999999)
    log('SMS %s %s' % (phone, code))
    return code


def to_int(v, default=0):
    try:
        return int(v)
    except (TypeError, ValueError):
        return default


def to_float(v, default=None):
    try:
        return float(v)
    except (TypeError, ValueError):
        return default


def jbytes(obj):
    return json.dumps(obj, ensure_ascii=False, separators=(',', ':')).encode('utf-8')


def ok(data='', message='操作成功'):
    return {'result': 1, 'message': message, 'data': data}


def fail(message, result=2, data=''):
    return {'result': result, 'message': message, 'data': data}


def html(text):
    return Resp(body=text.encode('utf-8'), ctype='text/html;charset=UTF-8')


def page(p, items, default=10):
    size = max(1, to_int(p.get('pageSize'), default))
    cur = max(1, to_int(p.get('currPage'), 1))
    return items[(cur - 1) * size:cur * size]


def haversine(lat1, lon1, lat2, lon2):
    r = math.radians
    a = math.sin(r(lat2 - lat1) / 2) ** 2 + math.cos(r(lat1)) * math.cos(r(lat2)) * math.sin(r(lon2 - lon1) / 2) ** 2
    return 6371000 * 2 * math.asin(math.sqrt(a))


def fmt_time(ms):
    return time.strftime('%Y-%m-%d %H:%M', time.localtime(ms / 1000))


def png(rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * 16 for _ in range(16))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


PLACEHOLDER = png((70, 130, 180))


def route(*paths):
    def deco(f):
        for path in paths:
            ROUTES[path] = f
        return f
    return deco


# ---------------------------------------------------------------- users, sessions, messages

def new_user(phone, password, **extra):
    u = {'phone': phone, 'password': password, 'pushswitch': 1, 'balance': 0.0, 'paypwd': '', 'devices': [],
         'lastdevice': None, 'idcard': '', 'idcardfile': b'', 'resetstart': 0, 'payreset': False, 'bindcode': '',
         'favs': [], 'addresses': [], 'invoices': [], 'regdate': now_ms()}
    u.update(extra)
    USERS[phone] = u
    for n in D['notices']:
        add_msg(phone, n['msg_type'], n['msg_title'], n['msg_intro'], n['msg_html'], n['msg_logo'], n['public_oid'])
    return u


def add_msg(phone, msg_type, title, intro, body='', logo='', public_oid=0, ordercode=''):
    t = now_ms()
    MSGS.append({'oid': next_id(), 'username': phone, 'msg_type': msg_type, 'msg_title': title, 'msg_intro': intro,
                 'msg_html': body, 'msg_logo': logo, 'public_oid': public_oid, 'status': 0, 'createtime': t,
                 'starttime': t, 'endtime': t + 30 * 86400000, 'needpush': 1, 'ordercode': ordercode})
    extra = '%d,;,%s' % (msg_type, ordercode if msg_type == 3 else MSGS[-1]['oid'])
    CHATS.setdefault(phone, []).append({'sender': 'admin', 'text': title, 'extra': extra})


@route('/chat/fetch')  # the chat service: hands the logged-in chat user its queued messages once
def chat_fetch(req, p):
    return ok(CHATS.pop(p.get('username', ''), []))


def cookie_tokens(req):
    return re.findall(r'JSESSIONID=([A-Za-z0-9]+)', ' '.join(req.headers.get_all('Cookie', [])))


def main_user(req):
    for sid in cookie_tokens(req):
        s = SESS.get(sid)
        if s and s.get('phone') in USERS:
            return USERS[s['phone']]
    raise Resp(901, jbytes(fail('未登录或登录已过期', 901)))


def sms_session(req, purpose):
    for sid in cookie_tokens(req):
        s = SESS.get(sid)
        if s and s.get('purpose') == purpose:
            return sid, s
    raise Resp(body=jbytes(fail('验证码已失效，请重新获取')))


def login_session(phone):
    sid = new_sid()
    SESS[sid] = {'phone': phone}
    return sid


def check_login(p):
    u = USERS.get(p.get('username', ''))
    return u if u and u['password'] == p.get('password') else None


# ---------------------------------------------------------------- main platform: account and app

@route('/commonUserPlatform/commonUser/registerSendMsg', '/commonUserPlatform/commonUser/forgetPasswordSendMsg')
def send_msg(req, p):
    mobile = p.get('mobile', '')
    register = req.path.endswith('registerSendMsg')
    if not re.fullmatch(r'1\d{10}', mobile):
        return fail('请输入正确的手机号')
    if register and mobile in USERS:
        return fail('该手机号已注册')
    if not register and mobile not in USERS:
        return fail('该手机号未注册')
    sid = new_sid()
    SESS[sid] = {'mobile': mobile, 'code': send_sms(mobile), 'purpose': 'register' if register else 'forget'}
    return ok({'sessionId': sid}, '验证码已发送')


@route('/commonUserPlatform/commonUser/register')
def register(req, p):
    sid, s = sms_session(req, 'register')
    password = p.get('password', '')
    if p.get('code') != s['code']:
        return fail('验证码错误')
    if not 6 <= len(password) <= 18:
        return fail('密码长度应为6-18位')
    if s['mobile'] in USERS:
        return fail('该手机号已注册')
    new_user(s['mobile'], password, osource=p.get('osource', ''), regmacaddress=p.get('regmacaddress', ''),
             regssid=p.get('regssid', ''), regdevicetype=p.get('regdevicetype', ''))
    del SESS[sid]
    return ok({'sessionId': login_session(s['mobile'])}, '注册成功')


@route('/commonUserPlatform/commonUser/login')
def login(req, p):
    u = check_login(p)
    if not u:
        return fail('用户名或密码错误', 2)
    info = {'username': u['phone'], 'mobile': u['phone'], 'pushswitch': u['pushswitch'],
            'userbalance': u['balance'], 'regdate': u['regdate']}
    data = {'sessionId': login_session(u['phone']), 'ssid': D['ssid'], 'userInfo': info}
    return ok(json.dumps(data, ensure_ascii=False, separators=(',', ':')), '登录成功')


@route('/commonUserPlatform/commonUser/forgetPasswordSetPassword')
def forget_set(req, p):
    sid, s = sms_session(req, 'forget')
    password = p.get('password', '')
    if p.get('code') != s['code']:
        return fail('验证码错误')
    if not 6 <= len(password) <= 18:
        return fail('密码长度应为6-18位')
    USERS[s['mobile']]['password'] = password
    del SESS[sid]
    return ok(message='密码已重置')


@route('/commonUserPlatform/commonUser/changeCommonUserLoginPassword')
def change_password(req, p):
    u = main_user(req)
    new = p.get('newPassword', '')
    if p.get('oldPassword') != u['password']:
        return fail('原密码错误')
    if not 6 <= len(new) <= 18:
        return fail('密码长度应为6-18位')
    u['password'] = new
    return ok(message='密码修改成功')


@route('/commonUserPlatform/commonUser/updatePushswitch')
def push_switch(req, p):
    u = main_user(req)
    if p.get('pushswitch') not in ('0', '1'):
        return fail('参数错误')
    u['pushswitch'] = int(p['pushswitch'])
    return ok()


@route('/commonUserPlatform/appUpdate/queryTheNewVersion')
def new_version(req, p):
    v = D['version']
    if p.get('type', 'android') != v['type']:
        return fail('暂无新版本')
    return ok(v)


@route('/commonUserPlatform/advices/add')
def advice(req, p):
    if not p.get('ocontent', '').strip():
        return fail('请填写反馈内容')
    ADVICES.append({k: p.get(k, '') for k in ('title', 'email', 'phone', 'ocontent', 'otype')})
    return ok(message='感谢您的反馈')


@route('/commonUserPlatform/bmService/querAllPhones')
def phones(req, p):
    main_user(req)
    kw = p.get('keyword', '')
    rows = [x for x in D['phones'] if kw in x['name'] or kw in x['phone']]
    return ok({'list': page(p, rows, 40)})


@route('/commonUserPlatform/appNavigation/queryAllNavigation')
def navigation(req, p):
    main_user(req)
    return ok({'list': D['navigation']})


# ---------------------------------------------------------------- push messages

def user_msgs(u, msg_type=None):
    rows = [m for m in MSGS if m['username'] == u['phone'] and (msg_type is None or m['msg_type'] == msg_type)]
    return sorted(rows, key=lambda m: -m['oid'])


@route('/commonUserPlatform/pushMsg/queryTopMsgList')
def top_msgs(req, p):
    u = main_user(req)
    rows = []
    for t in sorted({m['msg_type'] for m in user_msgs(u)}):
        ms = user_msgs(u, t)
        rows.append({'name': D['msgTypes'].get(str(t), '消息'), 'time': fmt_time(ms[0]['createtime']),
                     'newMsgTitle': ms[0]['msg_title'], 'msgType': t, 'orderno': t,
                     'noReadNum': sum(1 for m in ms if m['status'] == 0), 'newMsgTime': ms[0]['createtime']})
    return ok({'list': page(p, rows)})


@route('/commonUserPlatform/pushMsg/queryEachMsgTypeList')
def type_msgs(req, p):
    u = main_user(req)
    return ok({'list': page(p, user_msgs(u, to_int(p.get('msgType'))))})


def mark_msgs(rows, status):
    if status not in ('1', '2'):
        return fail('参数错误')
    for m in rows:
        if status == '1':
            m['status'] = 1
        else:
            MSGS.remove(m)
    return ok()


@route('/commonUserPlatform/pushMsg/updateOrDeletePushMsgByMsgType')
def mark_type(req, p):
    return mark_msgs(user_msgs(main_user(req), to_int(p.get('msgType'))), p.get('status'))


@route('/commonUserPlatform/pushMsg/updateOrDeletePushMsgByMsgOid')
def mark_one(req, p):
    rows = [m for m in user_msgs(main_user(req)) if m['oid'] == to_int(p.get('oid'))]
    return mark_msgs(rows, p.get('status')) if rows else fail('消息不存在')


@route('/commonUserPlatform/pushMsg/queryCommonuserNoRedMsgNum')
def unread(req, p):
    return ok(sum(1 for m in user_msgs(main_user(req)) if m['status'] == 0))


@route('/commonUserPlatform/pushMsg/pushMsgDetail')
def msg_detail(req, p):
    m = next((m for m in MSGS if m['oid'] == to_int(p.get('oid'))), None)
    if not m:
        return html('<html><body><p>消息不存在</p></body></html>')
    return html('<html><head><meta charset="utf-8"><title>%s</title></head><body><h3>%s</h3><p>%s</p>%s</body></html>'
                % (m['msg_title'], m['msg_title'], fmt_time(m['createtime']), m['msg_html'] or m['msg_intro']))


# ---------------------------------------------------------------- shops, menus, favourites, news

def shop_comments(name):
    return [c for c in COMMENTS if c['businessname'] == name]


def shop_json(s, u, lat=None, lon=None):
    cs = shop_comments(s['businessname'])
    fav = next((f for f in u['favs'] if f['businessname'] == s['businessname']), None)
    rates = [to_float(c.get('bussinessusercomment'), 0) for c in cs]
    out = dict(s, commentcount=str(len(cs)), collectstatus='1' if fav else '0',
               collect_oid=str(fav['oid']) if fav else '',
               rate='%.1f' % (sum(rates) / len(rates)) if rates else s['rate'])
    if lat is not None:
        out['distance'] = str(int(haversine(lat, lon, float(s['lat']), float(s['lon']))))
    return out


def find_shop(p):
    s = SHOPS.get(p.get('businessname', ''))
    if not s:
        raise Resp(body=jbytes(fail('商家不存在')))
    return s


@route('/commonUserPlatform/businessUser/queryAllShowAds')
def ads(req, p):
    return ok({'list': [a for a in D['ads'] if a['type'] == p.get('type', '1')]})


@route('/commonUserPlatform/businessUser/queryBusinessUsers')
def shops(req, p):
    u = main_user(req)
    kw = p.get('keyword', '')
    lat, lon = to_float(p.get('lat'), 0.0), to_float(p.get('lon'), 0.0)
    rows = [shop_json(s, u, lat, lon) for s in D['shops']
            if not kw or kw in s['truename'] or kw in s['businesstype'] or kw in s['oaddress']]
    if lat or lon:
        rows.sort(key=lambda s: int(s['distance']))
    return ok({'list': page(p, rows)})


@route('/commonUserPlatform/businessUser/getBusinessUserInfo')
def shop_info(req, p):
    u = main_user(req)
    return ok({'userInfo': shop_json(find_shop(p), u)})


def comment_json(c):
    out = {k: str(c.get(k, '')) for k in COMMENT_KEYS}
    out['hascomment'] = True
    out['mobile'] = c['username'][:3] + '****' + c['username'][-4:]
    return out


@route('/commonUserPlatform/order/queryBusinessUserComments')
def comments(req, p):
    main_user(req)
    cs = sorted(shop_comments(find_shop(p)['businessname']), key=lambda c: -int(c['ordercommenttime'] or 0))
    return ok({'list': [comment_json(c) for c in page(p, cs, 5)], 'total': len(cs)})


@route('/commonUserPlatform/userCollectBusiness/add')
def fav_add(req, p):
    u = main_user(req)
    s = find_shop(p)
    if any(f['businessname'] == s['businessname'] for f in u['favs']):
        return fail('已经收藏过该商家')
    u['favs'].append({'oid': next_id(), 'businessname': s['businessname']})
    return ok(message='收藏成功')


@route('/commonUserPlatform/userCollectBusiness/deleteByBusinessname')
def fav_del(req, p):
    u = main_user(req)
    left = [f for f in u['favs'] if f['businessname'] != p.get('businessname')]
    if len(left) == len(u['favs']):
        return fail('未收藏该商家')
    u['favs'] = left
    return ok(message='已取消收藏')


@route('/commonUserPlatform/userCollectBusiness/queryUserCollectBusiness')
def fav_list(req, p):
    u = main_user(req)
    rows = [shop_json(SHOPS[f['businessname']], u) for f in reversed(u['favs'])]
    return ok({'list': [{k: s[k] for k in SHOP_SUBSET} for s in page(p, rows)]})


@route('/commonUserPlatform/foodMenu/queryAllFoods')
def foods(req, p):
    main_user(req)
    s = find_shop(p)
    return ok({'list': page(p, [f for f in D['foods'] if f['businessuser'] == s['businessname']])})


@route('/commonUserPlatform/userNews/queryAllUserNews')
def news(req, p):
    town = p.get('township', '')
    rows = [{k: n[k] for k in ('oid', 'title', 'new_lead', 'logo_image')} for n in D['news']
            if not town or n['township'] == town]
    return ok({'list': page(p, rows, 10)})


@route('/commonUserPlatform/userNews/newDetail')
def news_detail(req, p):
    n = next((n for n in D['news'] if n['oid'] == to_int(p.get('oid'))), None)
    if not n:
        return html('<html><body><p>新闻不存在</p></body></html>')
    return html('<html><head><meta charset="utf-8"><title>%s</title><script>function resetImages(){var i=document.'
                'images;for(var k=0;k<i.length;k++){i[k].style.maxWidth="100%%";}}</script></head><body><h3>%s</h3>'
                '<p>%s</p>%s</body></html>' % (n['title'], n['title'], fmt_time(int(n['createtime'])), n['content']))


@route('/commonUserPlatform/recommendBusinessuser/add')
def recommend(req, p):
    if not p.get('businessname', '').strip():
        return fail('请填写商家名称')
    RECOMMENDS.append({k: p.get(k, '') for k in ('lon', 'lat', 'businessname', 'address', 'phone')})
    return ok(message='推荐成功')


# ---------------------------------------------------------------- addresses, invoices, orders

def add_row(rows, p, fields):
    row = {k: p.get(k, '') for k in fields}
    row.update(oid=next_id(), isdefault=p.get('isdefault') == 'true')
    if row['isdefault']:
        for r in rows:
            r['isdefault'] = False
    rows.append(row)
    return row


def del_row(u, key, p):
    left = [r for r in u[key] if r['oid'] != to_int(p.get('oid'))]
    if len(left) == len(u[key]):
        return fail('记录不存在')
    u[key] = left
    return ok(message='删除成功')


@route('/commonUserPlatform/userAddress/selectAllUserAddress')
def addresses(req, p):
    u = main_user(req)
    return ok({'list': sorted(u['addresses'], key=lambda a: not a['isdefault'])})


@route('/commonUserPlatform/userAddress/add')
def address_add(req, p):
    u = main_user(req)
    if not p.get('oname', '').strip() or not p.get('address', '').strip():
        return fail('请填写联系人和地址')
    if not re.fullmatch(r'\d{7}|\d{11}', p.get('mobile', '')):
        return fail('请输入正确的电话号码')
    add_row(u['addresses'], p, ('oname', 'mobile', 'address'))
    return ok(message='添加成功')


@route('/commonUserPlatform/userAddress/delete')
def address_del(req, p):
    return del_row(main_user(req), 'addresses', p)


@route('/commonUserPlatform/userInvoice/selectAllUserInvoice')
def invoices(req, p):
    u = main_user(req)
    return ok({'list': sorted(u['invoices'], key=lambda a: not a['isdefault'])})


@route('/commonUserPlatform/userInvoice/add')
def invoice_add(req, p):
    u = main_user(req)
    if not p.get('invoice_title', '').strip():
        return fail('请填写发票抬头')
    add_row(u['invoices'], p, ('invoice_title',)).update(status=1, username=u['phone'])
    return ok(message='添加成功')


@route('/commonUserPlatform/userInvoice/delete')
def invoice_del(req, p):
    return del_row(main_user(req), 'invoices', p)


def set_status(o, status, mark, t=None):
    t = t or now_ms()
    o['orderstatus'], o['statusmark'] = status, STATUS_TEXT[status]
    o['orderStatusLogs'].append({'id': next_id(), 'ordercode': o['ordercode'], 'orderstatus': status,
                                 'mark': mark, 'createtime': str(t)})


def order_msg(o, title):
    add_msg(o['username'], 3, title, '%s %s' % (o['businesstruename'], o['ordername']), ordercode=o['ordercode'])


def make_order(u, items, addr, invoice=None, t=None):
    """items: list of (food, count) of one shop. Returns the new order (status 1)."""
    t = t or now_ms()
    shop = SHOPS[items[0][0]['businessuser']]
    code = time.strftime('%Y%m%d%H%M%S', time.localtime(t / 1000)) + '%04d' % next_id()
    goods = sum(f['pprice'] * n for f, n in items)
    fee = float(shop['send_money'] or 0)
    free_over = float(shop['free_over_money'] or 0)
    if free_over and goods >= free_over:
        fee = 0.0
    o = {'ordercode': code, 'username': u['phone'], 'businessname': shop['businessname'],
         'businesstruename': shop['truename'], 'address': addr['address'], 'constractname': addr['oname'],
         'mobile': addr['mobile'], 'orderdate': str(t), 'ordername': items[0][0]['menuname'] +
         ('等%d件' % sum(n for _, n in items) if len(items) > 1 else ''), 'totalmoney': '%.2f' % (goods + fee),
         'send_money': '%.2f' % fee, 'invoice_title': invoice['invoice_title'] if invoice else '',
         'arrivedate': '', 'business_arrivedate': '', 'arrivecomment': '', 'bussinessusercomment': '',
         'foodcomment': '', 'comment': '', 'ordercomment': '', 'commonuser_delete': '0', 'hascomment': False,
         'orderStatusLogs': [], 'orderItems': []}
    for f, n in items:
        o['orderItems'].append({'oid': next_id(), 'ordercode': code, 'price': f['pprice'], 'oprice': f['oprice'],
                                'totalprice': round(f['pprice'] * n, 2), 'num': n, 'activityid': '', 'ordernum': '',
                                'ogroup': '', 'activitycode': '', 'otype': '', 'images': f['images'],
                                'menuname': f['menuname']})
    set_status(o, '1', '订单已提交，等待商家接单', t)
    ORDERS.append(o)
    return o


def dispatch_orders():
    """The simulated shop dispatches each order DISPATCH seconds after it was placed."""
    for o in ORDERS:
        if o['orderstatus'] == '1' and now_ms() - int(o['orderdate']) >= DISPATCH * 1000:
            o['business_arrivedate'] = str(int(o['orderdate']) + int(SHOPS[o['businessname']]['average_send_time'])
                                           * 60000)
            set_status(o, '2', '商家已接单，正在派送')
            order_msg(o, '您的订单正在派送中')


@route('/__test/dispatch')
def test_dispatch(req, p):
    """TEST-ONLY: the simulated shop dispatches the order (status 1) now."""
    o = next((o for o in ORDERS if o['ordercode'] == p.get('ordercode') and o['orderstatus'] == '1'), None)
    if not o:
        return fail('订单不存在')
    set_status(o, '2', '商家已接单，正在派送')
    order_msg(o, '您的订单正在派送中')
    return ok()


def parse_items(text):
    items = []
    for part in filter(None, text.split(';')):
        oid, _, num = part.partition(',')
        f, n = FOODS.get(to_int(oid)), to_int(num)
        if not f or n <= 0:
            return None
        items.append((f, n))
    return items


@route('/commonUserPlatform/order/submitOrder')
def submit_order(req, p):
    u = main_user(req)
    items = parse_items(p.get('orderItems', ''))
    if not items:
        return fail('请选择菜品')
    if len({f['businessuser'] for f, _ in items}) != 1:
        return fail('只能从同一商家下单')
    if not SHOPS[items[0][0]['businessuser']]['hastakeout']:
        return fail('该商家暂不提供外卖')
    addr = next((a for a in u['addresses'] if a['oid'] == to_int(p.get('addressId'))), None)
    if not addr:
        return fail('请选择送餐地址')
    invoice = None
    if p.get('oid_invoice'):
        invoice = next((i for i in u['invoices'] if i['oid'] == to_int(p['oid_invoice'])), None)
        if not invoice:
            return fail('发票不存在')
    o = make_order(u, items, addr, invoice)
    order_msg(o, '您的订单已提交')
    return ok({'ordercode': o['ordercode']}, '下单成功')


def user_order(u, p):
    o = next((o for o in ORDERS if o['ordercode'] == p.get('ordercode') and o['username'] == u['phone']), None)
    if not o:
        raise Resp(body=jbytes(fail('订单不存在')))
    return o


@route('/commonUserPlatform/order/selectAllUserOrders')
def orders(req, p):
    u = main_user(req)
    wanted = set(p.get('someOrderStatus', '').split(','))
    rows = [o for o in reversed(ORDERS) if o['username'] == u['phone'] and o['orderstatus'] in wanted]
    return ok({'list': page(p, rows)})


@route('/commonUserPlatform/order/selectOneOrderInfo')
def one_order(req, p):
    return ok({'list': [user_order(main_user(req), p)]})


@route('/commonUserPlatform/order/confirmOrder')
def confirm_order(req, p):
    o = user_order(main_user(req), p)
    if o['orderstatus'] != '2':
        return fail('订单不在派送中')
    o['arrivedate'] = str(now_ms())
    set_status(o, '3', '已确认收货')
    order_msg(o, '订单已完成，欢迎评价')
    return ok(message='已确认收货')


@route('/commonUserPlatform/order/appraiseOrder')
def appraise(req, p):
    o = user_order(main_user(req), p)
    if o['orderstatus'] != '3' or o['hascomment']:
        return fail('该订单不能评价')
    scores = [to_int(p.get(k)) for k in ('bussinessusercomment', 'foodcomment', 'arrivecomment')]
    if not all(1 <= s <= 5 for s in scores):
        return fail('请为每一项打分')
    o.update(hascomment=True, ordercomment=p.get('ordercomment', ''), bussinessusercomment=str(scores[0]),
             foodcomment=str(scores[1]), arrivecomment=str(scores[2]))
    COMMENTS.append(dict(o, ordercommenttime=str(now_ms())))
    return ok(message='评价成功')


# ---------------------------------------------------------------- pay server

def pay_user(req):
    found = [PAYSESS[sid] for sid in cookie_tokens(req) if sid in PAYSESS]
    for s in found:
        if s['phone'] in USERS:
            return USERS[s['phone']], s
    if found:  # a failed relogin: answer a plain failure, not 901, so the client doesn't loop
        raise Resp(body=jbytes(fail('用户名或密码错误')))
    raise Resp(901, jbytes(fail('未登录或登录已过期', 901)))


def add_bill(u, prefix, **fields):
    """Records a bill of the user, now, under a new flow id starting with prefix; unnamed fields are empty."""
    b = dict(dict.fromkeys(BILL_KEYS, ''), username=u['phone'], otime=str(now_ms()),
             flowid='%s%d%04d' % (prefix, now_ms(), next_id()), **fields)
    BILLS.append(b)
    return b


def user_bills(u):
    return [b for b in BILLS if b['username'] == u['phone']]


def pay_order_text(b):
    info = 'partner="stub"&out_trade_no="%s"&subject="账户充值"&total_fee="%.2f"' % (b['flowid'], b['money'])
    return info, hashlib.sha1(info.encode('utf-8')).hexdigest()


@route('/payServer/login/do')
def pay_login(req, p):
    u, sid = check_login(p), new_sid()
    PAYSESS[sid] = {'phone': u and u['phone']}
    cookie = [('Set-Cookie', 'JSESSIONID=%s; Path=/payServer' % sid)]
    if not u:
        raise Resp(body=jbytes(fail('用户名或密码错误')), headers=cookie)
    if p.get('deviceid'):
        u['lastdevice'] = {'deviceid': p['deviceid'], 'mactype': p.get('mactype', ''), 'systype': p.get('r', '')}
    PAYSESS[sid]['device'] = u['lastdevice']
    bound = bool(u['lastdevice']) and any(d['deviceid'] == u['lastdevice']['deviceid'] for d in u['devices'])
    raise Resp(body=jbytes(ok({'paypwdconfig': bool(u['paypwd']), 'devicebind': bound}, '登录成功')), headers=cookie)


@route('/payServer/user/genpaycode')
def pay_code(req, p):
    u, _ = pay_user(req)
    if not u['paypwd']:
        return fail('请先设置支付密码')
    for c in [c for c, v in PAYCODES.items() if v['phone'] == u['phone']]:
        del PAYCODES[c]
    code = 'DGPAY%018d' % random.randint(0, 10 ** 18 - 1)
    PAYCODES[code] = {'phone': u['phone'], 'time': now_ms()}
    return ok(code)


@route('/payServer/merchant/scanpaycode')  # the merchant's side: a till that scanned a customer's pay code
def merchant_scan(req, p):
    c, money = PAYCODES.get(p.get('paycode', '')), round(to_float(p.get('money'), 0), 2)
    u = c and USERS[c['phone']]
    if not u or money <= 0:
        return fail('付款码无效或已使用')
    if u['balance'] < money:
        return fail('余额不足')
    u['balance'] = round(u['balance'] - money, 2)
    del PAYCODES[p['paycode']]
    add_bill(u, 'P', status=1, inOrOut='out', money=money, toshop=p.get('merchant') or '商户',
             receiptcode=p['paycode'], ocomment=p.get('merchant', ''), oclass='pay', source='付款码')
    return ok({'balance': '%.2f' % u['balance']}, '付款成功')


@route('/payServer/business/getBalanceForCustomer')
def balance(req, p):
    u, _ = pay_user(req)
    return ok('%.2f,%s' % (u['balance'], u['phone']))


@route('/payServer/redbag/queryAllRechargeActivity')
def redbags(req, p):
    pay_user(req)
    return ok({'datasize': len(D['redbags']), 'list': D['redbags']})


@route('/payServer/recharge/createRechargeOrder')
def create_recharge(req, p):
    u, s = pay_user(req)
    if p.get('flowid'):
        b = next((b for b in user_bills(u) if b['flowid'] == p['flowid'] and b['status'] == 3), None)
        if not b:
            return fail('订单不存在或已支付')
    else:
        money = to_float(p.get('paysum') or p.get('money') or p.get('amount'), 0)
        if money <= 0:
            return fail('请输入充值金额')
        dev = s.get('device') or {}
        b = add_bill(u, 'R', status=3, inOrOut='in', money=round(money, 2), toshop='账户充值',
                     deviceid=dev.get('deviceid', ''), oclass='recharge', source=p.get('source') or '支付宝')
    info, sign = pay_order_text(b)
    return ok({'sign': sign, 'info': info, 'flowid': b['flowid']}, '充值订单已生成')


@route('/payServer/recharge/queryRechargeResult')
def recharge_result(req, p):
    u, _ = pay_user(req)
    b = next((b for b in user_bills(u) if b['flowid'] == p.get('flowid')), None)
    if not b:
        return fail('订单不存在')
    if b['status'] not in (1, 2):
        return fail('订单尚未支付')
    return ok({'balance': '%.2f' % u['balance']}, '充值成功')


@route('/payServer/recharge/queryExistRechargeOrder')
def exist_recharge(req, p):
    u, _ = pay_user(req)
    b = next((b for b in reversed(user_bills(u)) if b['status'] == 3 and b['oclass'] == 'recharge'), None)
    if not b:
        return fail('没有未完成的充值订单')
    info, sign = pay_order_text(b)
    return ok({'flowid': b['flowid'], 'info': info, 'sign': sign, 'paysum': '%.2f' % b['money']})


@route('/payServer/user/savepaypwd')
def save_paypwd(req, p):
    u, _ = pay_user(req)
    if u['paypwd'] and not u['payreset']:
        return fail('支付密码已设置')
    if not re.fullmatch(r'\d{6}', p.get('password', '')):
        return fail('支付密码应为6位数字')
    u.update(paypwd=p['password'], payreset=False, resetstart=0)
    return ok(message='支付密码设置成功')


@route('/payServer/user/receivemsgcode')
def bind_code(req, p):
    u, _ = pay_user(req)
    u['bindcode'] = send_sms(u['phone'])
    return ok(message='验证码已发送')


@route('/payServer/user/binddevice')
def bind_device(req, p):
    u, s = pay_user(req)
    dev = s.get('device')
    if not u['bindcode'] or p.get('msgcode') != u['bindcode']:
        return fail('验证码错误')
    if not dev:
        return fail('无法识别设备')
    u['bindcode'] = ''
    u['devices'] = [d for d in u['devices'] if d['deviceid'] != dev['deviceid']] + [dict(dev)]
    return ok(message='设备绑定成功')


@route('/payServer/user/getbinddevices')
def devices(req, p):
    u, _ = pay_user(req)
    return dict(ok(), rows=u['devices'])


@route('/payServer/user/ungrantbinddevice')
def unbind_device(req, p):
    u, _ = pay_user(req)
    left = [d for d in u['devices'] if d['deviceid'] != p.get('deviceid')]
    if len(left) == len(u['devices']):
        return fail('设备未绑定')
    u['devices'] = left
    return ok(message='已解除绑定')


@route('/payServer/user/validatepaypwd')
def validate_paypwd(req, p):
    u, _ = pay_user(req)
    if not u['paypwd']:
        return fail('尚未设置支付密码', 97)
    return ok() if p.get('password') == u['paypwd'] else fail('支付密码错误', 96)


@route('/payServer/user/modifypaypwd')
def modify_paypwd(req, p):
    u, _ = pay_user(req)
    if not u['paypwd'] or p.get('password') != u['paypwd']:
        return fail('原支付密码错误', 96)
    if not re.fullmatch(r'\d{6}', p.get('newpassword', '')):
        return fail('支付密码应为6位数字', 97)
    u['paypwd'] = p['newpassword']
    return ok(message='支付密码修改成功')


@route('/payServer/user/bindidcard')
def bind_idcard(req, p):
    u, _ = pay_user(req)
    f = req.files.get('file')
    if not re.fullmatch(r'[1-9]\d{13,16}[a-zA-Z0-9]', p.get('idcard', '')):
        return fail('身份证号码格式错误', 96)
    if not f or not f[1]:
        return fail('请上传身份证照片', 97)
    u['idcard'], u['idcardfile'] = p['idcard'], f[1]
    return ok(message='身份证绑定成功')


@route('/payServer/business/getDealListForMonth')
def month_bills(req, p):
    u, _ = pay_user(req)
    months = {}
    for b in user_bills(u):
        lt = time.localtime(int(b['otime']) / 1000)
        months.setdefault((lt.tm_year, lt.tm_mon), []).append(b)
    cur = time.localtime()
    months.setdefault((cur.tm_year, cur.tm_mon), [])
    keys = sorted(months, reverse=True)
    money = lambda bs, d: sum(b['money'] for b in bs if b['inOrOut'] == d and b['status'] in (1, 2))
    return ok({'listAllMonth': [[{k: b[k] for k in BILL_KEYS} for b in reversed(months[k])] for k in keys],
               'listMonth': [int(time.mktime((y, m, 1, 0, 0, 0, 0, 0, -1)) * 1000) for y, m in keys],
               'listMonthMoney': ['%.2f,%.2f' % (money(months[k], 'in'), money(months[k], 'out')) for k in keys]})


@route('/payServer/user/deleteorder')
def delete_bill(req, p):
    u, _ = pay_user(req)
    b = next((b for b in user_bills(u) if b['flowid'] == p.get('flowid')), None)
    if not b:
        return fail('记录不存在')
    BILLS.remove(b)
    return ok(message='删除成功')


@route('/payServer/user/sendIdcardMsgCodeHasBind')
def reset_by_idcard(req, p):
    u, _ = pay_user(req)
    if not u['idcard'] or p.get('idcard', '').upper() != u['idcard'].upper():
        return fail('身份证号码与绑定的不一致')
    send_sms(u['phone'])
    u['payreset'] = True
    return ok('', '验证码已发送')


@route('/payServer/user/updateResetPaypasswordTime')
def reset_start(req, p):
    u, _ = pay_user(req)
    u['resetstart'] = now_ms()
    return ok('', '已提交重置申请，24小时后可重置支付密码')


@route('/payServer/user/queryResetPaypasswordTime')
def reset_time(req, p):
    u, _ = pay_user(req)
    if not u['resetstart']:
        return fail('尚未申请重置支付密码')
    return ok('%d,%d' % (u['resetstart'], now_ms()))


@route('/payServer/user/sendIdcardMsgCodeNoBind')
def reset_no_idcard(req, p):
    u, _ = pay_user(req)
    if not u['resetstart'] or now_ms() - u['resetstart'] < 24 * 3600 * 1000:
        return fail('申请重置未满24小时')
    send_sms(u['phone'])
    u['payreset'] = True
    return ok('', '验证码已发送')


@route('/__test/markPaid')
def mark_paid(req, p):
    if req.command != 'POST':
        raise Resp(405, jbytes(fail('POST only')))
    b = next((b for b in BILLS if b['flowid'] == p.get('orderid')), None)
    if not b or b['status'] != 3:
        return fail('订单不存在或已支付')
    b['status'] = 2
    USERS[b['username']]['balance'] += b['money']
    return ok({'balance': '%.2f' % USERS[b['username']]['balance']})


# ---------------------------------------------------------------- bus server and realtime bus

SEGMENT = 60.0  # seconds a simulated bus takes from one station to the next


def line_of(p):
    l = LINES.get(to_int(p.get('lineid'), -1))
    if not l:
        raise Resp(body=jbytes([]))
    return l, STATIONS[l['oid']]


def line_json(l):
    return {k: v for k, v in l.items() if k != 'updatetime'}


def buses(l):
    """Simulated buses of a line: (plate, station index, fraction to the next station)."""
    n = len(STATIONS[l['oid']])
    out = []
    for k in range(2):
        pos = (time.time() / SEGMENT + k * n / 2.0 + l['oid']) % n
        i = int(pos)
        out.append(('粤S%05d' % (l['oid'] * 100 + k), min(i, n - 1), 0.0 if i >= n - 1 else pos - i))
    return out


def bus_point(ss, i, frac):
    a, b = ss[i], ss[min(i + 1, len(ss) - 1)]
    return a['lat'] + (b['lat'] - a['lat']) * frac, a['lng'] + (b['lng'] - a['lng']) * frac


def line_rows(l, ss):
    rows = []
    for i, s in enumerate(ss):
        nxt = ss[i + 1] if i + 1 < len(ss) else None
        st = []
        for plate, bi, frac in buses(l):
            if bi != i:
                continue
            status = 2 if nxt is None else (1 if frac < 0.2 else 0)
            dist = int(haversine(s['lat'], s['lng'], nxt['lat'], nxt['lng']) * (1 - frac)) if nxt else 0
            st.append({'distance': dist, 'ocomment': plate, 'speed': 0 if status else 25,
                       'stopStation': s['oname'], 'verhicleid': int(plate[2:]), 'status': status})
        rows.append({'oid': s['oid'], 'startstation': s['oid'], 'lineposition': i, 'nextstation': nxt['oid'] if nxt
                     else 0, 'lineid': l['oid'], 'routeGeom': linestring([s, nxt or s]), 'ratio': 0,
                     'startstationname': s['oname'], 'endstationname': nxt['oname'] if nxt else '', 'busStatus': st})
    return rows


def linestring(ss):
    return 'LINESTRING(%s)' % ','.join('%s %s' % (s['lng'], s['lat']) for s in ss)


def nearest_index(ss, p):
    lat, lng = to_float(p.get('lat')), to_float(p.get('lng'))
    if lat is None or lng is None:
        return -1
    best = min(range(len(ss)), key=lambda i: haversine(lat, lng, ss[i]['lat'], ss[i]['lng']))
    return best if haversine(lat, lng, ss[best]['lat'], ss[best]['lng']) <= 1500 else -1


def line_distance(l, lat, lng):
    return min(haversine(lat, lng, s['lat'], s['lng']) for s in STATIONS[l['oid']])


@route('/busportal/busline/listformobile')
def bus_all(req, p):
    since = p.get('time', '')
    changed = any(l['updatetime'] > since for l in D['busLines'])
    return [line_json(l) for l in D['busLines']] if changed else []


@route('/busportal/busline/busdetailinfoformobile')
def bus_detail(req, p):
    l, ss = line_of(p)
    return {'result': 1, 'message': '', 'rows': line_rows(l, ss)}


@route('/busportal/busline/busdetailinfowithstationindexformobile')
def bus_detail_wait(req, p):
    l, ss = line_of(p)
    wait = to_int(p.get('waitindex'), -1)
    rows = line_rows(l, ss)
    tip = '请选择候车站点'
    if 0 <= wait < len(ss):
        before = [(wait - bi, frac) for _, bi, frac in buses(l) if bi <= wait]
        if any(d == 0 and frac < 0.2 for d, frac in before):
            tip = '车辆已到站'
        elif before:
            tip = '距离您还有%d站' % min(max(d, 1) for d, _ in before)
        else:
            tip = '暂无车辆'
    return {'result': 1, 'message': tip, 'rows': rows}


@route('/busportal/busline/getgeobusline')
def bus_geo(req, p):
    l, ss = line_of(p)
    return {'routeText': linestring(ss),
            'stations': [{'oid': s['oid'], 'pointText': 'POINT(%s %s)' % (s['lng'], s['lat']),
                          'station': {'oid': s['oid'], 'oname': s['oname']}} for s in ss]}


@route('/busportal/busline/getbusgeoinfo')
def bus_positions(req, p):
    l, ss = line_of(p)
    rows = []
    for plate, i, frac in buses(l):
        lat, lng = bus_point(ss, i, frac)
        rows.append({'snaplat': round(lat, 6), 'snaplng': round(lng, 6), 'carno': plate})
    return {'result': 1, 'message': '', 'rows': rows}


@route('/busportal/busline/buslineinfoformobile')
def bus_line(req, p):
    return line_json(line_of(p)[0])


@route('/busportal/busline/locationneareaststationformars')
def bus_near_station(req, p):
    l, ss = line_of(p)
    i = nearest_index(ss, p)
    return ss[i]['oid'] if i >= 0 else -1


@route('/busportal/busline/locationneareaststationindexwithmars')
def bus_near_index(req, p):
    l, ss = line_of(p)
    return nearest_index(ss, p)


@route('/busportal/busline/listfornearbuslinewithmars')
def bus_near(req, p):
    lat, lng = to_float(p.get('lat')), to_float(p.get('lng'))
    if lat is None or lng is None:
        return []
    near = [l for l in D['busLines'] if line_distance(l, lat, lng) <= 1500]
    return [line_json(l) for l in sorted(near, key=lambda l: line_distance(l, lat, lng))]


@route('/busportal/busline/listbuslineformobile')
def bus_search(req, p):
    name = p.get('name', '').strip()
    rows = [l for l in D['busLines'] if name and (name in l['oname'] or name in l['startstation']
            or name in l['endstation'] or any(name in s['oname'] for s in STATIONS[l['oid']]))]
    lat, lng = to_float(p.get('lat')), to_float(p.get('lng'))
    if lat is not None and lng is not None:
        rows.sort(key=lambda l: line_distance(l, lat, lng))
    return [line_json(l) for l in rows]


@route('/busportal/busline/getstations')
def bus_stations(req, p):
    return [dict(s) for s in line_of(p)[1]]


@route('/busportal/busline/getlifttime')
def lift_times(req, p):
    return D['liftTimes']


@route('/busportal/busline/submitreserveformobile')
def lift_reserve(req, p):
    l = LINES.get(to_int(p.get('lineid'), -1))
    st = l and next((s for s in STATIONS[l['oid']] if s['oid'] == to_int(p.get('stationid'))), None)
    tm = next((t for t in D['liftTimes'] if t['timeid'] == to_int(p.get('timeid'))), None)
    if not (st and tm):
        return {'result': 0, 'message': '请选择线路、站点和时间', 'data': 0}
    if p.get('username', '') not in USERS:
        return {'result': 0, 'message': '请先登录', 'data': 0}
    key = (l['oid'], st['oid'], tm['timeid'])
    if any(r[:3] == key and r[3] == p['username'] for r in RESERVES):
        return {'result': 0, 'message': '您已预约该班次', 'data': sum(1 for r in RESERVES if r[:3] == key)}
    RESERVES.append(key + (p['username'],))
    return {'result': 1, 'message': '预约成功', 'data': sum(1 for r in RESERVES if r[:3] == key)}


@route('/busportal/busline/list')
def bus_portal_page(req, p):
    items = ''.join('<li>%s %s - %s (%s-%s)</li>' % (l['oname'], l['startstation'], l['endstation'],
                                                      l['starttime'], l['endtime']) for l in D['busLines'])
    return html('<html><head><meta charset="utf-8"><title>公交线路</title></head><body><ul>%s</ul></body></html>'
                % items)


@route('/rtbus')
def realtime_bus(req, p):
    l = next((l for l in D['busLines'] if l['datasource'] == 'tt' and l['tt_uid'] == p.get('lines')), None)
    if not l:
        detail = []
    else:
        ss = STATIONS[l['oid']]
        bl = []
        for plate, i, frac in buses(l):
            lat, lng = bus_point(ss, i, frac)
            nxt = ss[i] if frac < 0.2 or i == len(ss) - 1 else ss[i + 1]
            bl.append({'nextStopId': 'TT%d' % nxt['oid'], 'licensePlate': plate, 'x': round(lng, 6), 'y': round(lat, 6)})
        detail = [{'stationCount': len(ss), 'stations': [{'uid': 'TT%d' % s['oid'], 'name': s['oname']} for s in ss],
                   'busCount': len(bl), 'busList': bl, 'hasRealTimeInfo': 1 if bl else 0}]
    body = json.dumps({'detail': detail}, ensure_ascii=False, separators=(',', ':')).encode('gbk')
    raise Resp(body=body, ctype='application/json;charset=GBK')


# ---------------------------------------------------------------- Wi-Fi portal, probe, about

@route('/wifiportal/signinforapp')
def portal_signin(req, p):
    u = check_login(p)
    if not u:
        return fail('用户名或密码错误', data='认证失败：用户名或密码错误')
    ip = p.get('wlanuserip', '')
    ONLINE.add(ip if ip and ip != 'null' else req.client_address[0])
    return ok('online', '认证成功')


@route('/__test/portalLogout')  # TEST-ONLY: the access controller forgets every signed-in device
def portal_logout(req, p):
    ONLINE.clear()
    return ok()


def probe(req):
    if req.client_address[0] in ONLINE:
        return html('<html><head><title>%s</title></head><body>ok</body></html>' % req.host)
    q = '&'.join('%s=%s' % kv for kv in (
        ('wlanuserip', req.client_address[0]), ('wlanacname', 'DG-AC-01'), ('ssid', D['ssid']),
        ('wlanacip', '127.0.0.1'), ('wlanapmac', '00-1A-2B-3C-4D-5E'), ('wlanuserfirsturl', 'http://%s/' % req.host),
        ('wlanparameter', hashlib.md5(req.client_address[0].encode()).hexdigest()[:16])))
    return html('<HTML><HEAD><TITLE>Portal</TITLE><META http-equiv=refresh content="0;URL=%s?%s"></HEAD>'
                '<BODY>Success<A HREF="%s?%s">portal</A></BODY></HTML>' % (PORTAL_URL, q, PORTAL_URL, q))


@route('/WebSite_TrafficList/ExitEntryCheck.html')
def exit_entry(req, p):
    return html('<html><head><meta charset="utf-8"><title>出入境查询</title></head><body>'
                '<p>出入境证件办理进度查询</p></body></html>')


def about(req):
    return html('<html><head><meta charset="utf-8"><title>关于我们</title></head><body><h3>关于我们</h3>'
                '<p>城市无线服务：免费Wi-Fi、周边商家、钱包、公交与便民服务。</p></body></html>')


# ---------------------------------------------------------------- HTTP plumbing

def read_params(req):
    url = urlsplit(req.path)
    params = dict(parse_qsl(url.query, keep_blank_values=True))
    files = {}
    n = to_int(req.headers.get('Content-Length'), 0)
    body = req.rfile.read(n) if n > 0 else b''
    ctype = req.headers.get('Content-Type', '')
    if body and ctype.startswith('multipart/'):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + ctype.encode('latin-1') + b'\r\n\r\n' + body)
        for part in msg.iter_parts():
            name = part.get_param('name', header='content-disposition')
            data = part.get_payload(decode=True) or b''
            if part.get_filename() is None:
                params[name] = data.decode('utf-8', 'replace')
            else:
                files[name] = (part.get_filename(), data)
    elif body:
        params.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
    return re.sub('/+', '/', url.path), params, files


class Handler(http.server.BaseHTTPRequestHandler):
    def handle_any(self):
        self.host = self.headers.get('Host', '').split(':')[0].lower()
        path, p, self.files = read_params(self)
        log('REQ %s %s:%d %s' % (self.command, self.host, self.server.server_address[1], self.path[:160]))
        self.path = path
        try:
            with LOCK:
                dispatch_orders()
                f = ROUTES.get(path.rstrip('/') or '/')
                if f:
                    out = f(self, p)
                    raise out if isinstance(out, Resp) else Resp(body=jbytes(out))
                if path.startswith('/commonUserPlatform/images/'):
                    raise Resp(body=PLACEHOLDER, ctype='image/png')
                if path.startswith('/about'):
                    raise about(self)
                if path.startswith('/wifiportal'):
                    raise html('<html><head><meta charset="utf-8"><title>Portal</title></head><body>'
                               '<p>城市无线认证页，请使用客户端登录。</p></body></html>')
                if self.host in PROBE_HOSTS:
                    raise probe(self)
                raise Resp(404, jbytes(fail('not found', 404)))
        except Resp as r:
            resp = r
        except Exception as e:  # keep serving; report the fault to the caller
            log('ERROR %s %r' % (path, e))
            resp = Resp(500, jbytes(fail('server error', 500)))
        self.send_response(resp.status, 'Session Expired' if resp.status == 901 else None)
        self.send_header('Content-Type', resp.ctype)
        self.send_header('Content-Length', str(len(resp.body)))
        for k, v in resp.headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(resp.body)

    do_GET = do_POST = do_HEAD = handle_any

    def log_message(self, *args):
        pass


def seed():
    for s in D['users']:
        u = new_user(s['phone'], s['password'], balance=s['balance'])
        for a in s['addresses']:
            add_row(u['addresses'], {k: str(v).lower() if k == 'isdefault' else v for k, v in a.items()},
                    ('oname', 'mobile', 'address'))
        for spec in s['orders']:
            t = int(spec['orderdate'])
            o = make_order(u, parse_items(spec['items']), u['addresses'][0], t=t)
            set_status(o, '2', '商家已接单，正在派送', t + 60000)
            set_status(o, spec['orderstatus'], '已确认收货' if spec['orderstatus'] == '3' else '商家已撤销订单',
                       t + 1800000)


def main():
    seed()
    servers = []
    for port in PORTS:
        try:
            servers.append(http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler))
            log('LISTEN 127.0.0.1:%d' % port)
        except OSError as e:
            log('SKIP port %d: %s' % (port, e))
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    if servers:
        servers[0].serve_forever()


if __name__ == '__main__':
    main()
