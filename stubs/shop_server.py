#!/usr/bin/env python3
"""Stand-in for the shop's server, which can't be had here: it answers the app's /android/*.php
calls on 127.0.0.1, http on port 80 and https on port 443, from shop_data.json beside it and from
what the app sends. Users, orders and order messages live in memory for as long as it runs; it
sends no mail. Every image URL is served the one placeholder.png.

    python3 stubs/shop_server.py [DIR]

DIR (target/stub by default) gets the https certificate for shop.example and truststore.p12
(password changeit), which the app's JVM is given as javax.net.ssl.trustStore. Binding ports 80
and 443 needs root.
"""
import json
import os
import ssl
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'shop_data.json')) as data_file:
    DATA = json.load(data_file)
with open(os.path.join(HERE, 'placeholder.png'), 'rb') as image_file:
    PLACEHOLDER = image_file.read()
users, orders, messages = [], [], []
lock = threading.Lock()


def pick(record, *keys):
    return {key: record[key] for key in keys}


def check_coupon(form):
    for coupon in DATA['coupons']:
        if coupon['couponCode'] == form.get('couponCode'):
            return [pick(coupon, 'price', 'minAmt', 'status')]
    return 'invalid'


def post_order(body):
    order = json.loads(body)
    order['orderId'] = 'NUT%d' % (1001 + len(orders))
    order['deliveryStatus'] = 'Active'
    orders.append(order)
    return order['orderId']


def send_order_confirm_message(form):
    messages.append(pick(form, 'email', 'orderId'))
    return 'Message for order %s recorded; this stand-in sends no mail' % form['orderId']


def order_history(form):
    return [pick(order, 'orderId', 'dateTime', 'deliveryStatus', 'totalAmount')
            for order in orders if order['userId'] == form.get('userId')]


def order_history_product(form):
    for order in orders:
        if order['userId'] == form.get('userId') and order['orderId'] == form.get('orderId'):
            return [pick(product, 'name', 'quantity', 'price', 'productId') for product in order['products']]
    return []


def login(form):
    for user in users:
        if user['email'] == form.get('email') and user['password'] == form.get('password'):
            return [pick(user, 'id', 'name', 'email', 'mobile')]
    return 'Wrong email or password'


def registration(form):
    if any(user['email'] == form.get('email') for user in users):
        return 'Email already registered'
    user = dict(pick(form, 'name', 'email', 'mobile', 'password'), id=str(len(users) + 1))
    users.append(user)
    return [pick(user, 'id', 'name', 'email', 'mobile')]


ROUTES = {
    'getAllProduct.php': lambda form: DATA['products'],
    'getBanner.php': lambda form: DATA['banners'],
    'getAllCoupon.php': lambda form: DATA['coupons'],
    'checkCouponAvailabilty.php': check_coupon,
    'sendOrderConfirmMessage.php': send_order_confirm_message,
    'getOrderHistory.php': order_history,
    'getOrderHistoryProduct.php': order_history_product,
    'login.php': login,
    'registration.php': registration,
}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def answer(self, status, body, kind):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path.startswith('/android/images/') and self.path.endswith('.png'):
            self.answer(200, PLACEHOLDER, 'image/png')
        else:
            self.answer(404, b'not found', 'text/plain')

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        name = self.path.rsplit('/', 1)[-1]
        try:
            with lock:
                if name == 'postOrder.php':
                    result = post_order(body)
                elif name in ROUTES and self.path.startswith('/android/'):
                    result = ROUTES[name]({k: v[0] for k, v in parse_qs(body).items()})
                else:
                    return self.answer(404, b'not found', 'text/plain')
        except (KeyError, ValueError) as error:
            return self.answer(400, ('bad request: %r' % error).encode(), 'text/plain; charset=utf-8')
        if isinstance(result, str):
            self.answer(200, result.encode(), 'text/plain; charset=utf-8')
        else:
            self.answer(200, json.dumps(result).encode(), 'application/json; charset=utf-8')


def main():
    out = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, '..', 'target', 'stub'))
    os.makedirs(out, exist_ok=True)
    cert, key, store = (os.path.join(out, name) for name in ('cert.pem', 'key.pem', 'truststore.p12'))
    if not os.path.exists(store):
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650',
                        '-subj', '/CN=shop.example', '-addext', 'subjectAltName=DNS:shop.example',
                        '-keyout', key, '-out', cert], check=True, capture_output=True)
        subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'shop', '-file', cert,
                        '-keystore', store, '-storetype', 'PKCS12', '-storepass', 'changeit'],
                       check=True, capture_output=True)
    http = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    https = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    print('shop stand-in: http://shop.example and https://shop.example on 127.0.0.1', flush=True)
    https.serve_forever()


if __name__ == '__main__':
    main()
